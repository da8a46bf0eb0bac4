package com.apptimize;

/**
 * Told by the experiment manager when a new config was evaluated; the download manager applies the result
 * and its observers are told.
 */
class SyncListener {
    final DownloadManager this$0;

    SyncListener(DownloadManager manager) {
        this.this$0 = manager;
    }

    void onSynced(boolean enroll, SyncResult result) {
        this$0.applyResult(enroll, result);
        ThreadPools.BACKGROUND.execute(new ResultsNotifier(new ResultsUpdate(this$0, result)));
    }
}
