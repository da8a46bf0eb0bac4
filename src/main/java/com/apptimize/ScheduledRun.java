package com.apptimize;

/**
 * Runs the task of a {@link DelayedTask} when its time comes.
 */
class ScheduledRun implements Runnable {
    final DelayedTask this$0;

    ScheduledRun(DelayedTask delayedTask) {
        this.this$0 = delayedTask;
    }

    @Override
    public void run() {
        synchronized (this$0.lock) {
            this$0.fired = true;
        }
        this$0.task.run();
    }
}
