/*
 * Runs the wrapped task through Guard under the queue's tag, then moves the queue on.
 */
package com.apptimize;

/**
 * A task of a TaskQueue: runs it guarded, then starts the next one.
 */
class TaskWrapper implements Runnable {
    final TaskQueue queue;
    final Runnable task;

    TaskWrapper(TaskQueue queue, Runnable task) {
        this.queue = queue;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            Guard.run(TaskQueue.TAG, new TaskDelegate(this));
        } finally {
            queue.scheduleNext();
        }
    }
}
