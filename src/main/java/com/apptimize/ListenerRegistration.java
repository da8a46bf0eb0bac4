/*
 * Passes each pending-count change it receives on to its download manager, unchanged.
 */
package com.apptimize;

/**
 * Registered with a target that reports how many of its tasks are pending.
 */
class ListenerRegistration {
    final DownloadManager manager;

    ListenerRegistration(DownloadManager manager) {
        this.manager = manager;
    }

    void onPendingCountChanged(Integer count) {
        manager.onPendingCountChanged(count);
    }
}
