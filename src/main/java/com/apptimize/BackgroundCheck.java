/*
 * A Runnable with no state of its own: running it tells the activity lifecycle tracker to move to
 * the background.
 */
package com.apptimize;

/**
 * Runs when the app has had no resumed activity for a while: the app goes to the background.
 */
class BackgroundCheck implements Runnable {
    final ActivityLifecycleTracker tracker;

    BackgroundCheck(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.moveToBackground();
    }
}
