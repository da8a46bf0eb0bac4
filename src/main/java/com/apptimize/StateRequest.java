/*
 * Looks up view properties by name and records requested values into a map the caller owns.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * Collects the values that a snapshot wants on one view.
 */
class StateRequest {
    private final PropertyReader reader;
    private final View view;
    private final Map<PropertyKey<?, ?, ?>, Object> values;

    StateRequest(PropertyReader reader, View view, Map<PropertyKey<?, ?, ?>, Object> values) {
        this.reader = reader;
        this.view = view;
        this.values = values;
    }

    // False when the view has no such property.
    boolean set(String name, Object value) {
        // Setting the same name twice keeps the last value, because the found key replaces its map
        // entry.
        PropertyKey<?, ?, ?> key = reader.find(view, name);
        if (key == null) {
            return false;
        }
        values.put(key, value);
        return true;
    }
}
