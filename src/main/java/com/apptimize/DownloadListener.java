/*
 * On each completion signal, asks the view tracker for a refresh, passing false; the marker
 * argument is not kept.
 */
package com.apptimize;

/**
 * When the download manager has processed new experiments, the tracked views are refreshed.
 */
class DownloadListener implements CompletionListener {
    final ViewTracker tracker;

    DownloadListener(ViewTracker tracker, AccessMarker marker) {
        this.tracker = tracker;
    }

    @Override
    public void onComplete() {
        tracker.scheduleRefresh(false);
    }
}
