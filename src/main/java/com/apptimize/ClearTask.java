package com.apptimize;

/**
 * Forgets the tracked popup windows and takes a fresh screenshot.
 */
class ClearTask implements Runnable {
    final ViewTracker this$0;

    ClearTask(ViewTracker tracker) {
        this.this$0 = tracker;
    }

    @Override
    public void run() {
        this$0.viewCaches = new ViewCache<>(false);
        this$0.resumeQueue();
    }
}
