/*
 * Running the task asks the dispatcher to call back with the activity; only a listener that the
 * tracker marks as observed goes on to set up tracking.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracks an object's view (a list item) in the resumed activity, when that activity is tracked.
 */
class ObjectTrackTask implements Runnable, ActivityCallback {
    final ViewTracker tracker;
    final Object listener;
    final View view;
    final Integer index;

    ObjectTrackTask(ViewTracker tracker, Object listener, View view, Integer index) {
        this.tracker = tracker;
        this.listener = listener;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        tracker.activityDispatcher.applyListener(this);
    }

    @Override
    public void onActivity(Activity activity) {
        tracker.cacheActivityObserver(listener, activity);
        // A missing or false entry in observers ends the task before any tracking is set up.
        if (!Boolean.TRUE.equals(tracker.observers.get(listener))) {
            return;
        }
        // Status, items and events are set up in that order, and the status returned here is the
        // one the listeners are attached with.
        StyleListener style = tracker.getObjectStatus(listener, view, index);
        tracker.getObjectItems(listener, index);
        tracker.addObjectEvents(listener);
        tracker.attachListeners(style, view);
    }
}
