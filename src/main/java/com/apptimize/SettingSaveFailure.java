package com.apptimize;

import java.util.HashMap;

/**
 * The data of the event logged when a setting cannot be turned into its stored form: its key and the error.
 */
class SettingSaveFailure extends HashMap<String, Object> {
    final SettingsStore this$0;

    SettingSaveFailure(SettingsStore store, SettingEntry<?> entry, Exception e) {
        this.this$0 = store;
        put("key", SettingEntry._access$300(entry).getKey());
        put("error", String.valueOf(e));
    }
}
