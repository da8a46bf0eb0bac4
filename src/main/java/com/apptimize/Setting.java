/*
 * Holds one typed value under a key, falling back to its default when cleared.
 */
package com.apptimize;

import org.json.JSONException;

/** A value kept under a key, with the default it falls back to. */
class Setting<T> {
    private final String key;
    private final T defaultValue;
    private T value;

    Setting(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    String getKey() {
        return key;
    }

    T getValue() throws JSONException {
        return value;
    }

    /** Sets the value; null restores the default. */
    void setValue(T value) {
        this.value = value == null ? defaultValue : value;
    }

    boolean isDefault() {
        // The value can be null only if the default is null, since setValue swaps null for the
        // default; with default 5, setValue(5) still counts as default.
        return value == null ? defaultValue == null : value.equals(defaultValue);
    }
}
