/*
 * PrefsModifier that writes the given string under one fixed preferences key without reading the
 * preferences.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * Stores the user id in the shared preferences.
 */
final class ValueStoreTask implements PrefsModifier {
    final String value;

    ValueStoreTask(String value) {
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
        editor.putString(DeviceChecks.STRINGS[5], value);
    }
}
