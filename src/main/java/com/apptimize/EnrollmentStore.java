package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The metrics gathered since they were last sent, and the experiment runs among them.
 */
class EnrollmentStore implements MetricsTracker {
    private final Map<String, Double> metrics = new HashMap<>();
    private long startTime = System.currentTimeMillis();
    private long lastChange = startTime;
    private long lastSyncTime;
    private boolean shutdown;

    EnrollmentStore(ComponentHolder storage, ParseContext context) {
    }

    @Override
    public synchronized SyncResult snapshot() {
        return new SyncResult(metrics, lastChange, startTime);
    }

    @Override
    public synchronized long getLastSyncTime() {
        return lastSyncTime;
    }

    // Carries the metrics of a snapshot over to the config now in force; newer values stay.
    @Override
    public synchronized void apply(Map<String, Double> values, long startTime) {
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            if (!metrics.containsKey(entry.getKey())) {
                metrics.put(entry.getKey(), entry.getValue());
            }
        }
        this.startTime = startTime;
    }

    @Override
    public synchronized void addMetric(String name, double value) {
        Double old = metrics.get(name);
        changed(name, (old == null ? 0 : old) + value);
    }

    @Override
    public synchronized void setMetric(String name, double value) {
        changed(name, value);
    }

    @Override
    public synchronized void recordRun(long experimentId) {
        addMetric(String.valueOf(experimentId), 1);
    }

    // What was sent is taken off; what came in since stays.
    @Override
    public synchronized void markSent(SyncResult sent) {
        for (Map.Entry<String, Double> entry : sent.getMetrics().entrySet()) {
            Double now = metrics.get(entry.getKey());
            if (now != null && now.equals(entry.getValue())) {
                metrics.remove(entry.getKey());
            }
        }
        lastSyncTime = sent.getTimestamp();
    }

    @Override
    public synchronized void shutdown() {
        shutdown = true;
    }

    private void changed(String name, double value) {
        if (shutdown) {
            return;
        }
        metrics.put(name, value);
        lastChange = System.currentTimeMillis();
    }
}
