package com.apptimize;

/**
 * Tells the processed listeners of a download manager that the experiments were processed.
 */
class ListenerHost implements Runnable {
    final DownloadManager outer;

    ListenerHost(DownloadManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : outer.processedListeners) {
            listener.onExperimentsProcessed();
        }
    }
}
