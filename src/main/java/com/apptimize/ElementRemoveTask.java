/*
 * When run, registers a popup-dismiss callback for its element with the tracker's activity
 * dispatcher, so the removal happens through that dispatcher rather than at once.
 */
package com.apptimize;

/**
 * Drops a popup window that went away, in the resumed activity.
 */
class ElementRemoveTask implements Runnable {
    final ViewTracker tracker;
    final Element element;

    ElementRemoveTask(ViewTracker tracker, Element element) {
        this.tracker = tracker;
        this.element = element;
    }

    @Override
    public void run() {
        tracker.activityDispatcher.applyListener(new PopupDismissCallback(tracker, element));
    }
}
