package com.apptimize;

/**
 * A new result of a download manager, to be told to its observers.
 */
class ResultsUpdate {
    final DownloadManager mParent;
    final SyncResult mNewResults;

    ResultsUpdate(DownloadManager parent, SyncResult newResults) {
        this.mParent = parent;
        this.mNewResults = newResults;
    }
}
