/*
 * Works in two steps: run registers this task with the tracker's activity dispatcher, and
 * onActivity then reads the view's style status, queues the element's items as download-manager
 * events and attaches listeners to the view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracks the view that a popup window shows, in the resumed activity.
 */
class ElementChangeTask implements Runnable, ActivityCallback {
    final ViewTracker tracker;
    final Element element;
    final View view;

    ElementChangeTask(ViewTracker tracker, Element element, View view) {
        this.tracker = tracker;
        this.element = element;
        this.view = view;
    }

    @Override
    public void run() {
        tracker.activityDispatcher.applyListener(this);
    }

    @Override
    public void onActivity(Activity activity) {
        StyleListener style = tracker.getViewStatus(activity, element, view);
        tracker.downloadManager.addEvents(tracker.getViewItems(activity, element));
        // Must come after getViewStatus, because the listeners are attached with the style
        // computed there.
        tracker.attachListeners(style, view);
    }
}
