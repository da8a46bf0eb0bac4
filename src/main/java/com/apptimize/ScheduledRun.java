/*
 * Marks the delayed task as fired under its lock before running the task, so the flag is set
 * first. The task itself runs outside the lock.
 */
package com.apptimize;

/**
 * Runs the task of a {@link DelayedTask} when its time comes.
 */
class ScheduledRun implements Runnable {
    final DelayedTask delayedTask;

    ScheduledRun(DelayedTask delayedTask) {
        this.delayedTask = delayedTask;
    }

    @Override
    public void run() {
        synchronized (delayedTask.lock) {
            delayedTask.fired = true;
        }
        delayedTask.task.run();
    }
}
