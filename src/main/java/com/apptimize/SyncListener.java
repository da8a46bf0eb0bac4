/*
 * Applies a sync result to the download manager, then notifies its observers in the background.
 */
package com.apptimize;

/**
 * Told by the experiment manager when a new config was evaluated; the download manager applies the result
 * and its observers are told.
 */
class SyncListener {
    final DownloadManager manager;

    SyncListener(DownloadManager manager) {
        this.manager = manager;
    }

    void onSynced(boolean enroll, SyncResult result) {
        manager.applyResult(enroll, result);
        // The result is applied on the calling thread first, so observers notified on the
        // background pool already see it.
        ThreadPools.BACKGROUND.execute(new ResultsNotifier(new ResultsUpdate(manager, result)));
    }
}
