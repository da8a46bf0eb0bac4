/*
 * Wraps a task so that running it goes through the ActivityDispatcher's runGuarded, and the
 * dispatcher's guard applies around the task.
 */
package com.apptimize;

/**
 * A task run on the UI thread inside a guarded dispatch of the ActivityDispatcher.
 */
class UiRunnable implements Runnable {
    final ActivityDispatcher dispatcher;
    final Runnable runnable;

    UiRunnable(ActivityDispatcher dispatcher, Runnable runnable) {
        this.dispatcher = dispatcher;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        dispatcher.runGuarded(runnable);
    }
}
