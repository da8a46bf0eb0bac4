/*
 * An immutable pair of a download manager and the sync result it produced, both set once at
 * construction.
 */
package com.apptimize;

/**
 * A new result of a download manager, to be told to its observers.
 */
class ResultsUpdate {
    final DownloadManager manager;
    final SyncResult results;

    ResultsUpdate(DownloadManager manager, SyncResult results) {
        this.manager = manager;
        this.results = results;
    }
}
