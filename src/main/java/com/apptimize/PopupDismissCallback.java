package com.apptimize;

import android.app.Activity;

/**
 * Removes the popup from the view caches and resumes the queue.
 */
class PopupDismissCallback implements ActivityCallback {
    final Element popup;
    final ViewTracker viewTracker;

    PopupDismissCallback(ViewTracker viewTracker, Element popup) {
        this.viewTracker = viewTracker;
        this.popup = popup;
    }

    @Override
    public void onActivity(final Activity activity) {
        this.viewTracker.viewCaches.removeView(this.popup);
        viewTracker.resumeQueue();
    }
}
