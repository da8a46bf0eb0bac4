package com.apptimize;

/**
 * A task run on the UI thread inside a guarded dispatch of the ActivityDispatcher.
 */
class UiRunnable implements Runnable {
    final ActivityDispatcher this$0;
    final Runnable val$runnable;

    UiRunnable(ActivityDispatcher dispatcher, Runnable runnable) {
        this.this$0 = dispatcher;
        this.val$runnable = runnable;
    }

    @Override
    public void run() {
        this$0.runGuarded(val$runnable);
    }
}
