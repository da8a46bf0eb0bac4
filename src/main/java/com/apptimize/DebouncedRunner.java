/*
 * Runs a task repeatedly at a fixed delay on a scheduled executor, timing the first run from
 * lastRunTime. All public methods are synchronized, and each one reschedules by cancelling the
 * current future and calling scheduleTask. While suspended they only record settings, and after
 * stop they do nothing.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Repeatedly runs a task with a fixed delay, the first run timed from the most recent one.
 * Starts suspended until resume() is called.
 */
public class DebouncedRunner {
    private final ScheduledExecutorService executor;
    private final Runnable task;

    private ScheduledFuture<?> scheduledTask;
    private boolean stopped;
    private boolean suspended = true;
    private boolean runNow;

    private long delayMillis;

    /**
     * Defaults to 0 when no time is given, so the first schedule after resume starts immediately.
     */
    long lastRunTime;

    DebouncedRunner(ScheduledExecutorService executor, Runnable task, Long lastRunTime) {
        this.task = new TimedRunnable(this, task);
        this.executor = executor;
        if (lastRunTime != null) {
            this.lastRunTime = lastRunTime;
        }
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }

        this.cancelScheduled();
        stopped = true;
    }

    public synchronized void resume() {
        if (stopped || !suspended) {
            return;
        }

        this.cancelScheduled();
        scheduleTask();

        suspended = false;
    }

    public synchronized void runImmediately() {
        if (stopped) {
            return;
        }

        // The request is kept while suspended and is used by the scheduleTask call in resume.
        runNow = true;

        if (suspended) {
            return;
        }

        this.cancelScheduled();
        scheduleTask();
    }

    public synchronized void setDelay(long delayMillis) {
        if (stopped) {
            return;
        }

        this.delayMillis = delayMillis;

        if (suspended) {
            return;
        }

        this.cancelScheduled();
        scheduleTask();
    }

    private void cancelScheduled() {
        if (scheduledTask != null) {
            // cancel(false) lets a run that is already in progress finish.
            scheduledTask.cancel(false);
            scheduledTask = null;
        }
    }

    /**
     * runNow is consumed by one schedule. Otherwise the initial delay is the part of delayMillis
     * not yet elapsed since lastRunTime, clamped to [0, delayMillis]. For example, a delay of 1000
     * with the last run 300 ms ago starts in 700 ms, and a lastRunTime in the future is capped at
     * 1000.
     */
    private void scheduleTask() {
        long postDelayMs;
        if (runNow) {
            postDelayMs = 0;
            runNow = false;
            if (ScheduleFlags.stopFlag == 0) {
                scheduledTask = executor.scheduleWithFixedDelay(task, postDelayMs, delayMillis, TimeUnit.MILLISECONDS);
                return;
            }
        }
        long elapsed = System.currentTimeMillis() - lastRunTime;
        postDelayMs = delayMillis - elapsed;
        if (postDelayMs < 0) {
            postDelayMs = 0;
        }
        if (postDelayMs > delayMillis) {
            postDelayMs = delayMillis;
        }

        scheduledTask = executor.scheduleWithFixedDelay(task, postDelayMs, delayMillis, TimeUnit.MILLISECONDS);
    }
}
