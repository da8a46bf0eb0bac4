package com.apptimize;

import android.app.Activity;

/**
 * Queued by ActivityDispatcher.dispatch: when its turn comes, waits for the resumed activity
 * and runs the task on its UI thread inside a dispatch.
 */
class DeferredRunnable implements Runnable, ActivityCallback {
    final ActivityDispatcher this$0;
    final Runnable val$runnable;

    DeferredRunnable(ActivityDispatcher dispatcher, Runnable runnable) {
        this.this$0 = dispatcher;
        this.val$runnable = runnable;
    }

    @Override
    public void run() {
        this$0.applyListener(this);
    }

    @Override
    public void onActivity(Activity activity) {
        val$runnable.run();
    }
}
