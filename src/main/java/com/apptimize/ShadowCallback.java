/*
 * Forwards shadow registry events to the view tracker: a window's root view shown, a window gone,
 * or an item view at a position.
 */
package com.apptimize;

import android.view.View;

/**
 * Hands the windows and items that the shadow registry sees to the view tracker.
 */
class ShadowCallback implements NodeViewBinder {
    final ViewTracker tracker;

    /**
     * The marker is not kept.
     */
    ShadowCallback(ViewTracker tracker, AccessMarker marker) {
        this.tracker = tracker;
    }

    // The element's window went away.
    @Override
    public void bind(Element element) {
        tracker.removeView(element);
    }

    @Override
    public void bindView(Element element, View view) {
        tracker.trackViewChange(element, view);
    }

    void trackItem(View item, int position) {
        // The item view is passed both as the tracked object and as its view.
        tracker.trackObjectView(item, item, position);
    }
}
