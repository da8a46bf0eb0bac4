package com.apptimize;

/**
 * Runs the task of a {@link DebouncedRunner} and notes when it last ran.
 */
class TimedRunnable implements Runnable {
    final DebouncedRunner this$0;
    final Runnable val$task;

    TimedRunnable(DebouncedRunner runner, Runnable task) {
        this.this$0 = runner;
        this.val$task = task;
    }

    @Override
    public void run() {
        synchronized (this$0) {
            this$0.lastRunTime = System.currentTimeMillis();
        }
        val$task.run();
    }
}
