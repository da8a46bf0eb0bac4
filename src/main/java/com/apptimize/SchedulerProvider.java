/*
 * Central source of timers, delayed tasks and the time. Timers use daemon threads, so they do not
 * keep the process alive. register does the same as createDelayedTask, and get returns wall-clock
 * milliseconds.
 */
package com.apptimize;

import java.util.Timer;

/**
 * Hands out the timers, the delayed tasks and the clock that scheduled work runs by.
 */
class SchedulerProvider {
    Timer newTimer() {
        return new Timer(true);
    }

    DelayedTask createDelayedTask(Runnable task) {
        return new DelayedTask(ThreadPools.scheduled, task);
    }

    DelayedTask register(Runnable task) {
        return createDelayedTask(task);
    }

    long get() {
        return System.currentTimeMillis();
    }
}
