package com.apptimize;

/**
 * A task posted to the ActivityDispatcher's queue: runs with the queue's thread as owner thread.
 */
class PostedRunnable implements Runnable {
    final ActivityDispatcher this$0;
    final Runnable val$runnable;

    PostedRunnable(ActivityDispatcher dispatcher, Runnable runnable) {
        this.this$0 = dispatcher;
        this.val$runnable = runnable;
    }

    @Override
    public void run() {
        this$0.runOnOwnerThread(val$runnable);
    }
}
