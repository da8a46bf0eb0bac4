/*
 * Runs one preferences edit: it gets the SharedPreferences from ProcessSync, lets a PrefsModifier
 * read the current values and write to an editor, then commits synchronously. StrictMode disk
 * writes are allowed only while this runs, and the previous thread policy is restored in finally
 * even if the modifier throws.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceEditTask implements Runnable {
    final ProcessSync processSync;
    final Context appContext;
    final PrefsModifier modifier;

    PreferenceEditTask(ProcessSync processSync, Context appContext, PrefsModifier modifier) {
        this.processSync = processSync;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    @Override
    public void run() {
        final SharedPreferences prefs = processSync.getPreferences(appContext);
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final SharedPreferences.Editor editor = prefs.edit();
            modifier.apply(prefs, editor);
            // commit writes to disk before returning, which is why the thread policy was relaxed
            // above.
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
