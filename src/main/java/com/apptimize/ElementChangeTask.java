package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracks the view that a popup window shows, in the resumed activity.
 */
class ElementChangeTask implements Runnable, ActivityCallback {
    final ViewTracker this$0;
    final Element val$element;
    final View val$view;

    ElementChangeTask(ViewTracker tracker, Element element, View view) {
        this.this$0 = tracker;
        this.val$element = element;
        this.val$view = view;
    }

    @Override
    public void run() {
        this$0.executor.applyListener(this);
    }

    @Override
    public void onActivity(Activity activity) {
        StyleListener style = ViewTracker.access$1500(this$0, activity, val$element, val$view);
        this$0.dispatcher.addEvents(ViewTracker.access$1600(this$0, activity, val$element));
        ViewTracker.access$1000(this$0, style, val$view);
    }
}
