/*
 * Hands a finished evaluation's result to the DownloadManager and then runs an optional follow-up
 * task, in that order, on whatever thread executes it.
 */
package com.apptimize;

/**
 * Runs when an evaluation is done: the manager takes in its result, then the given task runs.
 */
class SyncResultTask implements Runnable {
    final DownloadManager manager;
    final boolean triggerConditions;
    final SyncResult syncResult;
    final Runnable onFinish;

    SyncResultTask(DownloadManager manager, boolean triggerConditions, SyncResult syncResult, Runnable onFinish) {
        this.manager = manager;
        this.triggerConditions = triggerConditions;
        this.syncResult = syncResult;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        manager.handleSyncResult(triggerConditions, syncResult);
        // The follow-up is optional, and with null only the result is handled. If handleSyncResult
        // throws, the follow-up does not run.
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
