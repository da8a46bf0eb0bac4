package com.apptimize;

/**
 * Runs when an evaluation is done: the manager takes in its result, then the given task runs.
 */
class SyncResultTask implements Runnable {
    final DownloadManager this$0;
    final boolean val$triggerConditions;
    final SyncResult val$syncResult;
    final Runnable val$onFinish;

    SyncResultTask(DownloadManager manager, boolean triggerConditions, SyncResult syncResult, Runnable onFinish) {
        this.this$0 = manager;
        this.val$triggerConditions = triggerConditions;
        this.val$syncResult = syncResult;
        this.val$onFinish = onFinish;
    }

    @Override
    public void run() {
        this$0.handleSyncResult(val$triggerConditions, val$syncResult);
        if (val$onFinish != null) {
            val$onFinish.run();
        }
    }
}
