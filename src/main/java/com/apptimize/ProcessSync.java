/*
 * A single process-wide instance manages one SharedPreferences file. Every write goes through
 * execute, which commits twice: first the change, then a CRC32 of all other entries together with
 * the name of the writing process. load recomputes the checksum and passes it, along with the
 * stored checksum and the writer, to ChecksumCheckTask. attach switches the file to multi-process
 * mode.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * The SDK's shared preferences, kept in step between the app's processes: each edit stores the checksum
 * of the preferences it leaves and the process that made it, and a process that loads them checks that
 * what it sees matches that checksum.
 */
final class ProcessSync {
    static final String tag = ProcessSync.class.getSimpleName();
    static final String PREFERENCES = "sdk_process_sync";
    static final String CHECKSUM_KEY = "sync.checksum";
    static final String WRITER_KEY = "sync.writer";

    private static final ProcessSync instance = new ProcessSync();

    final ServiceLocator.Events events = Apptimize.serviceLocator.getRegistry();
    /**
     * The application context, set by attach or by the first getPreferences call; sync and
     * isMainProcess need it to be set.
     */
    Context context;
    /**
     * When true, the preferences open in MODE_MULTI_PROCESS, under which Android reloads the file
     * from disk on each open.
     */
    private boolean multiprocess;

    static ProcessSync getInstance() {
        return instance;
    }

    /** Joins the app's other processes: from now on the preferences are read anew from disk on each use. */
    synchronized void attach(Context context) {
        // The application context is kept so that no activity is held.
        this.context = context.getApplicationContext();
        multiprocess = true;
    }

    /** Starts over: the preferences are cleared. */
    void init(Context context) {
        // The clear also removes the sync keys; execute then writes them again for the now empty
        // file.
        execute(context, (prefs, editor) -> editor.clear());
    }

    /** Checks that the preferences this process sees are the ones the last edit left. */
    void load(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String writer = prefs.getString(WRITER_KEY, null);
        // No writer means no edit has gone through execute yet, so there is nothing to check.
        if (writer != null) {
            // A stored checksum that is missing reads as 0.
            new ChecksumCheckTask(this, writer, prefs.getLong(CHECKSUM_KEY, 0), checksum(prefs)).run();
        }
    }

    /** Checks, before work that another process asked for, that this process sees the last edit. */
    void sync() {
        load(context);
    }

    boolean isMainProcess() {
        return DeviceChecks.isMainProcess(context);
    }

    synchronized SharedPreferences getPreferences(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        // The preferences are opened through the context passed in, even when a different one was
        // stored.
        return context.getSharedPreferences(PREFERENCES, multiprocess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    // a value of another type under the key (hidden keys are all empty) reads as the default
    String getString(Context context, String key, String defaultValue) {
        // Reading through getAll avoids the ClassCastException that SharedPreferences.getString
        // throws when the key holds another type.
        Object value = getPreferences(context).getAll().get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    boolean getBoolean(Context context, String key, boolean defaultValue) {
        Object value = getPreferences(context).getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    void putString(Context context, String key, String value) {
        execute(context, (prefs, editor) -> editor.putString(key, value));
    }

    void putBoolean(Context context, String key, boolean value) {
        execute(context, (prefs, editor) -> editor.putBoolean(key, value));
    }

    /** Edits the preferences and commits, then stores the checksum of what the edit left. */
    void execute(Context context, PrefsModifier modifier) {
        Context appContext = context.getApplicationContext();
        new PreferenceEditTask(this, appContext, modifier).run();
        final String writer = Application.getProcessName();
        // This second edit reads the preferences that the first one committed, so the checksum
        // covers that change.
        new PreferenceEditTask(this, appContext, (prefs, editor) -> {
            editor.putLong(CHECKSUM_KEY, checksum(prefs));
            editor.putString(WRITER_KEY, writer);
        }).run();
    }

    /** The checksum of the preferences, leaving out the sync entries themselves. */
    static long checksum(SharedPreferences prefs) {
        CRC32 crc = new CRC32();
        // The TreeMap sorts the entries by key, so the checksum does not depend on the order
        // getAll returns them in; each entry adds bytes such as "count=3\n".
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            // The sync keys are left out, so writing them does not change the value they record.
            if (!entry.getKey().equals(CHECKSUM_KEY) && !entry.getKey().equals(WRITER_KEY)) {
                crc.update((entry.getKey() + "=" + entry.getValue() + "\n").getBytes());
            }
        }
        return crc.getValue();
    }
}
