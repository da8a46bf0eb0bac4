/*
 * Keeps two per-experiment tables behind one lock: re-evaluation times taken from the latest
 * config snapshot, and the variant index each experiment last ran with. update rebuilds the times
 * from a snapshot. recordRun and runCheck change the run table and write it out through the inner
 * Runs task, which turns the table into a JSON object keyed by experiment id and back. Stored runs
 * are loaded once, in the constructor, when storage is given.
 */
package com.apptimize;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * When each enrolled experiment is next evaluated anew, and which variant of each experiment has run, kept in
 * the storage over a new start.
 */
class SyncState implements Scheduler {
    static final String TAG = SyncState.class.getSimpleName();

    private final ComponentHolder storage;
    private final Map<Long, Long> runTimes = new HashMap<>();
    private final Map<Long, Integer> runs = new HashMap<>();

    SyncState(ComponentHolder storage, ServiceLocator context) {
        this.storage = storage;
        if (storage != null) {
            new Runs().load(storage, TAG);
        }
    }

    @Override
    public synchronized void update(ConfigSnapshot state) {
        // Clears first, so a null or unusable snapshot leaves no stale times behind.
        runTimes.clear();
        if (state == null || !(state.getSource().getRoot() instanceof ElementNode)) {
            return;
        }
        ElementNode root = (ElementNode) state.getSource().getRoot();
        // Only variants that carry a re-evaluation time get an entry, and all others are left out
        // of the map.
        for (Long id : state.getIds()) {
            ObjectNode variant = root.getVariant(id);
            if (variant != null && variant.getReevaluationTime() != null) {
                runTimes.put(id, variant.getReevaluationTime());
            }
        }
    }

    @Override
    public synchronized Map<Long, Long> getRunTimes() {
        // Returns a copy, so callers can iterate it without holding this lock.
        return new HashMap<>(runTimes);
    }

    @Override
    public synchronized boolean getRunInfo(Long experimentId) {
        return runs.containsKey(experimentId);
    }

    // True when this variant of the experiment had not run before.
    @Override
    public synchronized boolean recordRun(long experimentId, int variantIndex) {
        Integer previous = runs.put(experimentId, variantIndex);
        // The Integer is unboxed before the comparison. Example: if 2 is stored, a call with 2
        // gives false and nothing is saved; a call with 3 replaces it, gives true and saves.
        boolean firstRun = previous == null || previous != variantIndex;
        if (firstRun) {
            new Runs().save(storage, TAG);
        }
        return firstRun;
    }

    // Forgets the runs seen so far, so that each experiment's next run is reported again.
    @Override
    public synchronized void runCheck() {
        runs.clear();
        new Runs().save(storage, TAG);
    }

    // Moves the runs to and from their stored JSON: each experiment's id and the index of its variant that ran.
    private final class Runs extends FetchTask<JSONObject> {
        @Override
        public String name() {
            return "runs";
        }

        @Override
        @lombok.SneakyThrows(org.json.JSONException.class)
        public JSONObject fetch() {
            JSONObject json = new JSONObject();
            for (Map.Entry<Long, Integer> run : runs.entrySet()) {
                // Keys are the ids as decimal strings, because JSON object keys are strings, and
                // handle parses them back with Long.valueOf.
                json.put(String.valueOf(run.getKey()), run.getValue().intValue());
            }
            return json;
        }

        @Override
        public void handle(JSONObject json) {
            if (json == null) {
                return;
            }
            for (Iterator<String> ids = json.keys(); ids.hasNext(); ) {
                String id = ids.next();
                // optInt reads a missing or non-numeric value as 0. Loaded entries are merged into
                // the current table rather than replacing it.
                runs.put(Long.valueOf(id), json.optInt(id));
            }
        }
    }
}
