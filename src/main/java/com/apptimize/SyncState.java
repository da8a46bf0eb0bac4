package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * When each enrolled experiment is next evaluated anew, and which variant of each experiment has run.
 */
class SyncState implements Scheduler {
    private final Map<Long, Long> runTimes = new HashMap<>();
    private final Map<Long, Integer> runs = new HashMap<>();

    SyncState(ComponentHolder storage, ParseContext context) {
    }

    @Override
    public synchronized void update(ConfigSnapshot state) {
        runTimes.clear();
        if (state == null || !(state.getSource().getRoot() instanceof ElementNode)) {
            return;
        }
        ElementNode root = (ElementNode) state.getSource().getRoot();
        for (Long id : state.getIds()) {
            ObjectNode variant = root.getVariant(id);
            if (variant != null && variant.getReevaluationTime() != null) {
                runTimes.put(id, variant.getReevaluationTime());
            }
        }
    }

    @Override
    public synchronized Map<Long, Long> getRunTimes() {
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
        return previous == null || previous != variantIndex;
    }

    // Forgets the runs seen so far, so that each experiment's next run is reported again.
    @Override
    public synchronized void runCheck() {
        runs.clear();
    }
}
