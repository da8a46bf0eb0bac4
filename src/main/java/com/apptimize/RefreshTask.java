/*
 * A Runnable built for one of two targets. With a tracker, it applies the refresh, passing forced,
 * and stops. Otherwise it uses the manager, which must then be non-null.
 */
package com.apptimize;

/**
 * Runs once the experiments were evaluated anew: the download manager hands the new state to its
 * listeners; the view tracker applies the current state to the views.
 */
class RefreshTask implements Runnable {
    final DownloadManager manager;
    final ViewTracker tracker;
    final boolean forced;

    RefreshTask(DownloadManager manager) {
        this.manager = manager;
        this.tracker = null;
        this.forced = false;
    }

    RefreshTask(ViewTracker tracker, boolean forced) {
        this.manager = null;
        this.tracker = tracker;
        this.forced = forced;
    }

    @Override
    public void run() {
        if (tracker != null) {
            tracker.applyRefresh(forced);
            return;
        }
        // dispatchUpdate runs before notifyListeners, so listeners are told only after the update
        // has been dispatched.
        manager.dispatchUpdate();
        manager.notifyListeners();
    }
}
