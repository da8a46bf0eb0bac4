package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracks an object's view (a list item) in the resumed activity, when that activity is tracked.
 */
class ObjectTrackTask implements Runnable, ActivityCallback {
    final ViewTracker this$0;
    final Object val$listener;
    final View val$view;
    final Integer val$index;

    ObjectTrackTask(ViewTracker tracker, Object listener, View view, Integer index) {
        this.this$0 = tracker;
        this.val$listener = listener;
        this.val$view = view;
        this.val$index = index;
    }

    @Override
    public void run() {
        this$0.executor.applyListener(this);
    }

    @Override
    public void onActivity(Activity activity) {
        ViewTracker.access$1100(this$0, val$listener, activity);
        if (!Boolean.TRUE.equals(this$0.observers.get(val$listener))) {
            return;
        }
        StyleListener style = ViewTracker.access$1200(this$0, val$listener, val$view, val$index);
        ViewTracker.access$1300(this$0, val$listener, val$index);
        ViewTracker.access$1400(this$0, val$listener);
        ViewTracker.access$1000(this$0, style, val$view);
    }
}
