/*
 * Routes each editor command to the view tracker. refresh runs on the activity dispatcher's owner
 * thread, and preview is applied to the activity the dispatcher hands its callback. select, update
 * and highlight all apply the command as config, deprecate clears everything, and capture resumes
 * the queue.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Carries out the editor's commands on the tracked views.
 */
class CommandListener implements EditorHandler {
    final ViewTracker tracker;

    /**
     * The marker argument is not kept.
     */
    CommandListener(ViewTracker tracker, AccessMarker marker) {
        this.tracker = tracker;
    }

    @Override
    public void refresh() {
        // Deferred to the owner thread rather than run on the thread that delivered the command.
        tracker.activityDispatcher.runOnOwnerThread(new Runnable() {
            @Override
            public void run() {
                tracker.refresh();
            }
        });
    }

    // Shows the changes of the command on the resumed activity.
    @Override
    public void preview(final JSONObject command) {
        tracker.activityDispatcher.applyListener(new ActivityCallback() {
            @Override
            public void onActivity(Activity activity) {
                // The command object is used when the callback fires, so it must not be changed
                // after preview returns.
                tracker.applyActivityUpdate(activity, command);
            }
        });
    }

    @Override
    public void select(JSONObject command) {
        tracker.applyConfig(command);
    }

    @Override
    public void update(JSONObject command) {
        tracker.applyConfig(command);
    }

    @Override
    public void highlight(JSONObject command) {
        tracker.applyConfig(command);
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
