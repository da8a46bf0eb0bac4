package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Carries out the editor's commands on the tracked views.
 */
class CommandListener implements EditorHandler {
    final ViewTracker tracker;

    CommandListener(ViewTracker tracker, AccessMarker marker) {
        this.tracker = tracker;
    }

    @Override
    public void refresh() {
        tracker.executor.runOnOwnerThread(new Runnable() {
            @Override
            public void run() {
                tracker.refresh();
            }
        });
    }

    // Shows the changes of the command on the resumed activity.
    @Override
    public void preview(final JSONObject command) {
        tracker.executor.applyListener(new ActivityCallback() {
            @Override
            public void onActivity(Activity activity) {
                ViewTracker.access$2000(tracker, activity, command);
            }
        });
    }

    @Override
    public void select(JSONObject command) {
        ViewTracker.access$2100(tracker, command);
    }

    @Override
    public void update(JSONObject command) {
        ViewTracker.access$2100(tracker, command);
    }

    @Override
    public void highlight(JSONObject command) {
        ViewTracker.access$2100(tracker, command);
    }

    @Override
    public void deprecate(JSONObject command) {
        tracker.clearAll();
    }

    @Override
    public void capture(JSONObject command) {
        tracker.resumeQueue();
    }
}
