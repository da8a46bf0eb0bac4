package com.apptimize;

/**
 * When the download manager has processed new experiments, the tracked views are refreshed.
 */
class DownloadListener implements CompletionListener {
    final ViewTracker this$0;

    DownloadListener(ViewTracker tracker, AccessMarker marker) {
        this.this$0 = tracker;
    }

    @Override
    public void onComplete() {
        ViewTracker.access$2200(this$0, false);
    }
}
