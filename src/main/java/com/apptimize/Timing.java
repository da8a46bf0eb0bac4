/*
 * start returns a Stopwatch begun at System.nanoTime, a monotonic clock that wall-clock changes
 * don't affect.
 */
package com.apptimize;

/**
 * Times a part of the SDK's work.
 */
final class Timing {
    private Timing() {
    }

    static Stopwatch start() {
        return new Stopwatch(System.nanoTime());
    }
}
