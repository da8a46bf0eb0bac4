/*
 * Keeps named metric totals in memory and writes them, with the last sync time, to a settings
 * store after every change. A sync takes a snapshot, sends it, and then calls markSent so that
 * what went out is dropped; apply merges in metrics carried over from an earlier config. Every
 * public method locks the instance, so changes from several threads are applied one at a time.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metrics gathered since they were last sent, and the experiment runs among them; a settings store keeps
 * them, and when they were last sent, over a new start.
 */
class MetricsStore implements MetricsTracker, SettingsRegistry {
    /**
     * Maps a metric name to its value; experiment runs are stored under the experiment id as the
     * name.
     */
    private final Map<String, Double> metrics = new HashMap<>();
    /**
     * Start of the current measuring period; apply replaces it.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Time of the latest change, which is handed out in snapshots.
     */
    private long lastChange = startTime;
    private long lastSyncTime;
    /**
     * Once set, changed() ignores every update; nothing here clears it.
     */
    private boolean shutdown;
    private final Setting<JSONObject> savedMetrics = new Setting<>("metrics", null);
    private final Setting<Long> savedSyncTime = new Setting<>("lastSyncTime", 0L);
    private final SettingsStore settings;

    MetricsStore(ComponentHolder storage, ServiceLocator context) {
        settings = new SettingsStore(this, storage, context);
        settings.registerEntry(SettingsStore.jsonObjectCodec, savedMetrics);
        settings.registerEntry(SettingsStore.longCodec, savedSyncTime);
        // The load must run before the values are read, or the settings would still hold their
        // defaults.
        settings.load();
        try {
            JSONObject saved = savedMetrics.getValue();
            // With no saved JSON (null) the loop is skipped and the metrics start empty.
            for (Iterator<String> names = saved == null ? null : saved.keys(); names != null && names.hasNext(); ) {
                String name = names.next();
                metrics.put(name, saved.getDouble(name));
            }
            // This is 0 when no sync time was ever saved.
            lastSyncTime = savedSyncTime.getValue();
        } catch (JSONException e) {
            Logger.warningThrowable(MetricsStore.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void markSaved() {
    }

    private void save() {
        // An empty map is stored as null, which the constructor reads back as no metrics.
        savedMetrics.setValue(metrics.isEmpty() ? null : new JSONObject(metrics));
        savedSyncTime.setValue(lastSyncTime);
        // The write itself is left to the settings store's scheduled save.
        settings.scheduleDefaultSave();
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
        // Example: with current {a=5} and a snapshot of {a=2, b=1}, the result is {a=5, b=1}.
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            if (!metrics.containsKey(entry.getKey())) {
                metrics.put(entry.getKey(), entry.getValue());
            }
        }
        this.startTime = startTime;
        save();
    }

    @Override
    public synchronized void addMetric(String name, double value) {
        Double old = metrics.get(name);
        // A missing metric counts from 0: addMetric("x", 3) followed by addMetric("x", 2) leaves
        // x=5.
        changed(name, (old == null ? 0 : old) + value);
    }

    @Override
    public synchronized void setMetric(String name, double value) {
        changed(name, value);
    }

    @Override
    public synchronized void recordRun(long experimentId) {
        // Each run of experiment 42 adds 1 under the name "42".
        addMetric(String.valueOf(experimentId), 1);
    }

    // What was sent is taken off; what came in since stays.
    @Override
    public synchronized void markSent(SyncResult sent) {
        for (Map.Entry<String, Double> entry : sent.getMetrics().entrySet()) {
            Double now = metrics.get(entry.getKey());
            // Example: if a=5 was sent and a is still 5, it is removed; if it became 7 in the
            // meantime, it stays at 7 for the next sync.
            if (now != null && now.equals(entry.getValue())) {
                metrics.remove(entry.getKey());
            }
        }
        // The sync time comes from the snapshot, not from the clock.
        lastSyncTime = sent.getTimestamp();
        save();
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
        // lastChange uses wall-clock time.
        lastChange = System.currentTimeMillis();
        save();
    }
}
