/*
 * Serializes tasks over an executor. post wraps each task in a TaskWrapper, and the wrapper calls
 * scheduleNext when it ends, so the next task reaches the executor only after the previous one
 * finishes.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runs the tasks posted to it one at a time, in order, on an executor.
 */
class TaskQueue {
    static final String TAG = TaskQueue.class.getSimpleName();

    private final Executor executor;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    TaskQueue(Executor executor) {
        this.executor = executor;
    }

    synchronized void post(Runnable task) {
        tasks.add(new TaskWrapper(this, task));
        // active is non-null while a task is running. In that case the new task waits in the queue
        // until the running task's wrapper calls scheduleNext.
        if (active == null) {
            scheduleNext();
        }
    }

    synchronized void scheduleNext() {
        // When the queue is empty, active becomes null, so the next post starts the work again.
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }

    /**
     * A task that, each time it is triggered, is posted to this queue after its delay.
     */
    DelayedTask createTask(final Runnable task) {
        // The delay runs on ThreadPools.scheduler. When it fires, the task is posted here, so it
        // still runs in turn with the other posted tasks.
        return new DelayedTask(ThreadPools.scheduler, () -> post(task));
    }
}
