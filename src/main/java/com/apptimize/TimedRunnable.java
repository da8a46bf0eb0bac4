/*
 * Stamps the runner's lastRunTime with wall-clock milliseconds under the runner's lock, then runs
 * the task.
 */
package com.apptimize;

/**
 * Runs the task of a {@link DebouncedRunner} and notes when it last ran.
 */
class TimedRunnable implements Runnable {
    final DebouncedRunner runner;
    final Runnable task;

    TimedRunnable(DebouncedRunner runner, Runnable task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (runner) {
            runner.lastRunTime = System.currentTimeMillis();
        }
        // Runs after the lock is released, so a long task doesn't block others that read
        // lastRunTime.
        task.run();
    }
}
