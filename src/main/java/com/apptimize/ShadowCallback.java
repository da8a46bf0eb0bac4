package com.apptimize;

import android.view.View;

/**
 * Hands the windows and items that the shadow registry sees to the view tracker.
 */
class ShadowCallback implements NodeViewBinder {
    final ViewTracker this$0;

    ShadowCallback(ViewTracker tracker, AccessMarker marker) {
        this.this$0 = tracker;
    }

    // The element's window went away.
    @Override
    public void bind(Element element) {
        ViewTracker.access$1900(this$0, element);
    }

    @Override
    public void bindView(Element element, View view) {
        ViewTracker.access$1800(this$0, element, view);
    }

    void trackItem(View item, int position) {
        this$0.trackObjectView(item, item, position);
    }
}
