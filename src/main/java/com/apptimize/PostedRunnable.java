/*
 * Lets a task be queued as it is and, once taken off the queue, passes it to the dispatcher's
 * runOnOwnerThread.
 */
package com.apptimize;

/**
 * A task posted to the ActivityDispatcher's queue: runs with the queue's thread as owner thread.
 */
class PostedRunnable implements Runnable {
    final ActivityDispatcher dispatcher;
    final Runnable runnable;

    PostedRunnable(ActivityDispatcher dispatcher, Runnable runnable) {
        this.dispatcher = dispatcher;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        dispatcher.runOnOwnerThread(runnable);
    }
}
