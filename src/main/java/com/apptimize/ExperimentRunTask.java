/*
 * Defers a call to trackExperimentRun with the overrides, method, test name and mark-run flag
 * captured at construction, so the call can be handed to an executor or queue.
 */
package com.apptimize;

class ExperimentRunTask implements Runnable {
    final ElementNode overrides;
    final String method;
    final String testName;
    final DownloadManager manager;
    final boolean markRun;

    ExperimentRunTask(DownloadManager manager, ElementNode overrides, String method, String testName, boolean markRun) {
        this.manager = manager;
        this.overrides = overrides;
        this.method = method;
        this.testName = testName;
        this.markRun = markRun;
    }

    @Override
    public void run() {
        manager.trackExperimentRun(overrides, method, testName, markRun);
    }
}
