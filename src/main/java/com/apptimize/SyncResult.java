/*
 * Holds a fixed copy of metric values together with two times, so the figures stay the same while
 * a sync uses them.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The metrics as they stood at one moment.
 */
class SyncResult {
    private final Map<String, Double> metrics;
    private final long timestamp;
    private final long startTime;

    SyncResult(Map<String, Double> metrics, long timestamp, long startTime) {
        // Copies the map and wraps it read-only, so later changes to the caller's map don't show
        // here and callers can't change this one.
        this.metrics = Collections.unmodifiableMap(new HashMap<>(metrics));
        this.timestamp = timestamp;
        this.startTime = startTime;
    }

    Map<String, Double> getMetrics() {
        return metrics;
    }

    long getTimestamp() {
        return timestamp;
    }

    long getStartTime() {
        return startTime;
    }
}
