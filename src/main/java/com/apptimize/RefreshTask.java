package com.apptimize;

/**
 * Runs once the experiments were evaluated anew: the download manager hands the new state to its
 * listeners; the view tracker applies the current state to the views.
 */
class RefreshTask implements Runnable {
    final DownloadManager this$0;
    final ViewTracker tracker;
    final boolean forced;

    RefreshTask(DownloadManager manager) {
        this.this$0 = manager;
        this.tracker = null;
        this.forced = false;
    }

    RefreshTask(ViewTracker tracker, boolean forced) {
        this.this$0 = null;
        this.tracker = tracker;
        this.forced = forced;
    }

    @Override
    public void run() {
        if (tracker != null) {
            tracker.applyRefresh(forced);
            return;
        }
        this$0.dispatchUpdate();
        this$0.notifyListeners();
    }
}
