/*
 * Splits the task into two steps: run only registers this object with the activity dispatcher, and
 * the wrapped runnable executes later, when the dispatcher calls onActivity. The activity passed
 * in is ignored.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Queued by ActivityDispatcher.dispatch: when its turn comes, waits for the resumed activity
 * and runs the task on its UI thread inside a dispatch.
 */
class DeferredRunnable implements Runnable, ActivityCallback {
    final ActivityDispatcher dispatcher;
    final Runnable runnable;

    DeferredRunnable(ActivityDispatcher dispatcher, Runnable runnable) {
        this.dispatcher = dispatcher;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        dispatcher.applyListener(this);
    }

    @Override
    public void onActivity(Activity activity) {
        runnable.run();
    }
}
