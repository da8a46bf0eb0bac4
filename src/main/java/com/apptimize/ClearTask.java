/*
 * Replaces the tracker's view caches with a new ViewCache built with false, then resumes the
 * tracker's queue, so the resumed work starts from the new caches.
 */
package com.apptimize;

/**
 * Forgets the tracked popup windows and takes a fresh screenshot.
 */
class ClearTask implements Runnable {
    final ViewTracker tracker;

    ClearTask(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.viewCaches = new ViewCache<>(false);
        tracker.resumeQueue();
    }
}
