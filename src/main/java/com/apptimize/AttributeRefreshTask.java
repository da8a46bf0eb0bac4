/*
 * When run, logs the given message under the download manager's tag, then has the manager dispatch
 * its update and notify its listeners, in that order.
 */
package com.apptimize;

/**
 * Runs once the experiments were evaluated anew after an attribute change.
 */
class AttributeRefreshTask implements Runnable {
    final DownloadManager manager;
    final String message;

    AttributeRefreshTask(DownloadManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        Logger.debug(DownloadManager.TAG, message);
        manager.dispatchUpdate();
        manager.notifyListeners();
    }
}
