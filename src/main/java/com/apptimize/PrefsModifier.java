/*
 * One edit step: it can read the current preferences and writes through their editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

interface PrefsModifier {
    void apply(SharedPreferences prefs, SharedPreferences.Editor editor);
}
