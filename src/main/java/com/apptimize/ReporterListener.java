package com.apptimize;

/**
 * While the editor is connected, a view event brings a fresh screenshot.
 */
class ReporterListener {
    final ViewTracker this$0;

    ReporterListener(ViewTracker tracker, AccessMarker marker) {
        this.this$0 = tracker;
    }

    void onEvent(String eventName) {
        this$0.resumeQueue();
    }
}
