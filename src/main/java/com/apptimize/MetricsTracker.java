/*
 * The operations MetricsStore offers for counting metrics, taking snapshots and clearing the
 * metrics that were sent.
 */
package com.apptimize;

import java.util.Map;

interface MetricsTracker {
    SyncResult snapshot();

    long getLastSyncTime();

    void apply(Map<String, Double> metrics, long startTime);

    void addMetric(String name, double value);

    void setMetric(String name, double value);

    void recordRun(long experimentId);

    void markSent(SyncResult sent);

    void shutdown();
}
