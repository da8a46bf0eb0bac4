/*
 * Rebuilds a map of experiment name to on/off each time a config arrives, and hands out copies of
 * it. Both methods lock the store, so a reader never sees a half-built map.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The feature flags of the current config: one per experiment the user is enrolled in, on unless its
 * variant is the control (index 0).
 */
class ExperimentFlagStore implements FlagStore {
    private final Map<String, Boolean> flags = new HashMap<>();

    ExperimentFlagStore(ComponentHolder storage, ServiceLocator context) {
    }

    @Override
    public synchronized Map<String, Boolean> getFlags() {
        return new HashMap<>(flags);
    }

    @Override
    public synchronized void update(ConfigSource config) {
        // The map is cleared first, so a null config or a root that is not an ElementNode leaves
        // no flags. Of two variants with the same experiment name, the later one wins.
        flags.clear();
        if (config == null || !(config.getRoot() instanceof ElementNode)) {
            return;
        }
        for (ObjectNode variant : ((ElementNode) config.getRoot()).getVariants()) {
            flags.put(variant.getExperimentName(), variant.getVariantIndex() > 0);
        }
    }
}
