/*
 * The failure event's data as a map with two entries, "key" and "error".
 */
package com.apptimize;

import java.util.HashMap;

/**
 * The data of the event logged when a setting cannot be turned into its stored form: its key and the error.
 */
class SettingSaveFailure extends HashMap<String, Object> {
    final SettingsStore store;

    SettingSaveFailure(SettingsStore store, SettingEntry<?> entry, Exception e) {
        this.store = store;
        // The entry must already hold a setting; a null exception gives the text "null".
        put("key", entry.getSetting().getKey());
        put("error", String.valueOf(e));
    }
}
