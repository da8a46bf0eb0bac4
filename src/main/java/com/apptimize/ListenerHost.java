/*
 * Calls every processed listener of the download manager in list order, on whichever thread runs
 * this task; a listener that throws stops the rest.
 */
package com.apptimize;

/**
 * Tells the processed listeners of a download manager that the experiments were processed.
 */
class ListenerHost implements Runnable {
    final DownloadManager manager;

    ListenerHost(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : manager.processedListeners) {
            listener.onExperimentsProcessed();
        }
    }
}
