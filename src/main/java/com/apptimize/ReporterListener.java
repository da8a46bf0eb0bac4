/*
 * Every event resumes the view tracker's queue; the event name does not change what happens.
 */
package com.apptimize;

/**
 * While the editor is connected, a view event brings a fresh screenshot.
 */
class ReporterListener {
    final ViewTracker tracker;

    ReporterListener(ViewTracker tracker, AccessMarker marker) {
        this.tracker = tracker;
    }

    void onEvent(String eventName) {
        tracker.resumeQueue();
    }
}
