/*
 * Merges maps into one map with putAll. build returns a copy, so later merges do not change a map
 * already built.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Gathers the SDK parameters of every SdkParameters node met; later ones win. */
class SdkParamsBuilder {
    private final Map<String, Object> parameters = new HashMap<>();

    void merge(Map<String, Object> values) {
        parameters.putAll(values);
    }

    Map<String, Object> build() {
        return new HashMap<>(parameters);
    }
}
