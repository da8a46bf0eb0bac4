package com.apptimize;

/**
 * Drops a popup window that went away, in the resumed activity.
 */
class ElementRemoveTask implements Runnable {
    final ViewTracker this$0;
    final Element val$element;

    ElementRemoveTask(ViewTracker tracker, Element element) {
        this.this$0 = tracker;
        this.val$element = element;
    }

    @Override
    public void run() {
        this$0.executor.applyListener(new PopupDismissCallback(this$0, val$element));
    }
}
