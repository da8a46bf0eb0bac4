package com.apptimize;

/**
 * A task of a TaskQueue: runs it guarded, then starts the next one.
 */
class TaskWrapper implements Runnable {
    final TaskQueue this$0;
    final Runnable val$task;

    TaskWrapper(TaskQueue queue, Runnable task) {
        this.this$0 = queue;
        this.val$task = task;
    }

    @Override
    public void run() {
        try {
            Guard.run(TaskQueue.TAG, new TaskDelegate(this));
        } finally {
            this$0.scheduleNext();
        }
    }
}
