/*
 * Used as a PrefsModifier: apply reads the id key, and when it is absent writes a random UUID
 * through the editor. The id is handed back through the AtomicReference.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the installation id from the shared preferences, creating and storing a new one when there is none.
 */
final class ValueFetchTask implements PrefsModifier {
    /**
     * Carries the result out of apply to whoever created this task.
     */
    final AtomicReference<String> result;

    ValueFetchTask(AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void apply(SharedPreferences prefs, SharedPreferences.Editor editor) {
        String value = prefs.getString(DeviceChecks.STRINGS[8], null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            editor.putString(DeviceChecks.STRINGS[8], value);
        }
        result.set(value);
    }
}
