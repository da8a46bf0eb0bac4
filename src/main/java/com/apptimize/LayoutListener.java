/*
 * On each global layout, posts every tracked style's root to the update queue. It then runs the
 * updater at once, so all the roots are handled in this pass, and afterwards resumes the queue.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * After a layout pass, queues every tracked tree to take up its changed views.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker tracker;

    LayoutListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        for (StyleListener style : tracker.getAllViews()) {
            tracker.updateQueue.post(style.root);
        }
        tracker.updater.runNow();
        tracker.resumeQueue();
    }
}
