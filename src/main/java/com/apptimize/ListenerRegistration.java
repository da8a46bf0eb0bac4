package com.apptimize;

/**
 * Registered with a target that reports how many of its tasks are pending.
 */
class ListenerRegistration {
    final DownloadManager this$0;

    ListenerRegistration(DownloadManager manager) {
        this.this$0 = manager;
    }

    void onPendingCountChanged(Integer count) {
        this$0.onPendingCountChanged(count);
    }
}
