package com.apptimize;

/**
 * Runs once the experiments were evaluated anew after an attribute change.
 */
class AttributeRefreshTask implements Runnable {
    final DownloadManager this$0;
    final String val$message;

    AttributeRefreshTask(DownloadManager manager, String message) {
        this.this$0 = manager;
        this.val$message = message;
    }

    @Override
    public void run() {
        Logger.debug(DownloadManager.TAG, val$message);
        this$0.dispatchUpdate();
        this$0.notifyListeners();
    }
}
