package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Carries out the editor's commands on the tracked views.
 */
class CommandListener implements EditorHandler {
    final ViewTracker this$0;

    CommandListener(ViewTracker tracker, AccessMarker marker) {
        this.this$0 = tracker;
    }

    @Override
    public void refresh() {
        this$0.executor.runOnOwnerThread(new Runnable() {
            @Override
            public void run() {
                this$0.refresh();
            }
        });
    }

    // Shows the changes of the command on the resumed activity.
    @Override
    public void preview(final JSONObject command) {
        this$0.executor.applyListener(new ActivityCallback() {
            @Override
            public void onActivity(Activity activity) {
                ViewTracker.access$2000(this$0, activity, command);
            }
        });
    }

    @Override
    public void select(JSONObject command) {
        ViewTracker.access$2100(this$0, command);
    }

    @Override
    public void update(JSONObject command) {
        ViewTracker.access$2100(this$0, command);
    }

    @Override
    public void highlight(JSONObject command) {
        ViewTracker.access$2100(this$0, command);
    }

    @Override
    public void deprecate(JSONObject command) {
        this$0.clearAll();
    }

    @Override
    public void capture(JSONObject command) {
        this$0.resumeQueue();
    }
}
