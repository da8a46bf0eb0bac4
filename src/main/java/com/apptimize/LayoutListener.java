package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * After a layout pass, queues every tracked tree to take up its changed views.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker this$0;

    LayoutListener(ViewTracker tracker) {
        this.this$0 = tracker;
    }

    @Override
    public void onGlobalLayout() {
        for (StyleListener style : this$0.getAllViews()) {
            this$0.updateQueue.post(style.root);
        }
        this$0.updater.runNow();
        this$0.resumeQueue();
    }
}
