/*
 * Logs and returns the milliseconds elapsed since a System.nanoTime() start value.
 */
package com.apptimize;

/**
 * A running timer; {@link #stop()} logs the time since it started.
 */
final class Stopwatch {
    private static final String TAG = Stopwatch.class.getSimpleName();
    private final long startNanos;

    Stopwatch(long startNanos) {
        this.startNanos = startNanos;
    }

    long stop() {
        // Integer division truncates: 1,999,999 ns counts as 1 ms.
        long millis = (System.nanoTime() - startNanos) / 1000000;
        Logger.debug(TAG, millis + " ms");
        return millis;
    }
}
