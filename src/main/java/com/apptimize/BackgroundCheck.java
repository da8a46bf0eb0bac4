package com.apptimize;

/**
 * Runs when the app has had no resumed activity for a while: the app goes to the background.
 */
class BackgroundCheck implements Runnable {
    final ActivityLifecycleTracker this$0;

    BackgroundCheck(ActivityLifecycleTracker tracker) {
        this.this$0 = tracker;
    }

    @Override
    public void run() {
        this$0.moveToBackground();
    }
}
