/*
 * Persists registered settings to a key-value database and reads them back. Each registered entry
 * pairs a setting with a parser. load fetches every entry's key in one read transaction, then
 * parses and applies the values. save turns values into strings under the registry lock, then
 * writes or removes keys in one write transaction. Saves are normally deferred through a delayed
 * task created at construction, and disable stops later loads and saves.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore {
    private final SettingsRegistry registry;
    private final String className = SettingsStore.class.getSimpleName();
    public static ValueParser<JSONObject> jsonObjectCodec;
    public static ValueParser<JSONArray> jsonArrayCodec;
    public static ValueParser<Long> longCodec;
    private static final String[] messages;

    private final ComponentHolder storage;
    private final DelayedTask timer;

    private ApptimizeCore session;

    private List<SettingEntry<?>> entries = new ArrayList<>();

    private boolean disabled = false;

    static {
        messages = new String[] {decode(""), decode(""), decode("")};
        jsonObjectCodec = new JsonObjectParser();
        jsonArrayCodec = new JsonArrayParser();
        longCodec = new LongParser();
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SettingsStore(SettingsRegistry registry, ComponentHolder settingsStorage, ApptimizeCore session) {
        this.registry = registry;
        this.storage = settingsStorage;
        this.session = session;
        // All scheduled saves go through this single delayed task, which wraps a SettingsSaveTask
        // built around this store.
        this.timer = session.getScheduler().createDelayedTask(new SettingsSaveTask(this));
    }

    public <T> void registerEntry(ValueParser<T> codec, Setting<T> configurable) {
        // Entries keep their registration order; registering the same setting twice adds two
        // entries, and each of them is loaded and saved.
        SettingEntry<T> entry = new SettingEntry<>(null);
        entry.setCodec(codec);
        entry.setSetting(configurable);
        this.entries.add(entry);
    }

    public void load() {

        if (!this.disabled) {
            Map<String, String> storedValues = new HashMap<>();
            // Disk access is allowed on this thread for the read, and the finally block restores
            // the previous policy even if the read throws.
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                ReadTransaction persistentStore = this.storage.getDatabase().beginRead();
                try {
                    for (SettingEntry<?> entry : this.entries) {
                        String value = persistentStore.get(entry.getSetting().getKey());
                        storedValues.put(entry.getSetting().getKey(), value);
                    }
                    // The read is marked successful only after every key has been fetched, and end
                    // runs either way.
                    persistentStore.setSuccessful();
                } finally {
                    persistentStore.end();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
            // Values are parsed and applied only after the transaction has ended and the earlier
            // thread policy is back in place.
            for (SettingEntry<?> entry : this.entries) {
                applyStoredValue(storedValues.get(entry.getSetting().getKey()), entry);
            }
        }
    }

    /**
     * A null stored value sets the setting to null. A parse failure is logged with the key and
     * skips setValue, so that setting keeps its current value and the remaining entries still
     * load.
     */
    private <T> void applyStoredValue(String storedValue, SettingEntry<T> entry) {
        try {
            T value = null;
            if (storedValue != null) {
                value = entry.getCodec().parse(storedValue);
            }
            entry.getSetting().setValue(value);
        } catch (JSONException e) {
            Logger.warningThrowable(this.className, messages[0] + entry.getSetting().getKey(), e);
        } catch (NumberFormatException e2) {
            Logger.warningThrowable(this.className, messages[1] + entry.getSetting().getKey(), e2);
        }
    }

    final void save() {
        // Does nothing when the store is disabled or when persistence is turned off in the session
        // options.
        if (!this.disabled) {
            if (this.session.getOptions().isPersistenceEnabled()) {
                Map<String, String> storeValues = new HashMap<>();
                // Values are read while holding the registry lock, but the database write happens
                // after the lock is released.
                synchronized (this.registry) {
                    for (SettingEntry<?> entry : this.entries) {
                        if (entry.getSetting().isDefault()) {
                            // A null here becomes a remove in the write loop below, so a setting
                            // back at its default has its stored key deleted.
                            storeValues.put(entry.getSetting().getKey(), null);
                        } else {
                            try {
                                Object value = entry.getSetting().getValue();
                                if (value == null) {
                                    storeValues.put(entry.getSetting().getKey(), null);
                                } else {
                                    storeValues.put(entry.getSetting().getKey(), value.toString());
                                }
                            } catch (JSONException e) {
                                // A setting whose value cannot be read is logged and reported to
                                // the event log, and its key is left out of the map, so its stored
                                // value is neither overwritten nor removed.
                                Logger.warningThrowable(this.className, messages[2] + entry.getSetting().getKey(), e);
                                this.session.getEventLog().log(EventCategory.SETTINGS, new SettingSaveFailure(this, entry, e));
                            }
                        }
                    }
                }
                WriteTransaction writer = this.storage.getDatabase().beginWrite();
                try {
                    for (Map.Entry<String, String> entry : storeValues.entrySet()) {
                        if (entry.getValue() != null) {
                            writer.put(entry.getKey(), entry.getValue());
                        } else {
                            writer.remove(entry.getKey());
                        }
                    }
                    writer.setSuccessful();
                    // markSaved runs only after every put or remove has succeeded and the write
                    // has been marked successful; if any of them throws, neither call runs, though
                    // end still does.
                    this.registry.markSaved();
                } finally {
                    writer.end();
                }
            }
        }
    }

    /**
     * Removes a single key at once in its own transaction; this checks the persistence option but
     * not the disabled flag.
     */
    public void deleteKey(String key) {
        if (this.session.getOptions().isPersistenceEnabled()) {
            WriteTransaction writer = this.storage.getDatabase().beginWrite();
            try {
                writer.remove(key);
                writer.setSuccessful();
            } finally {
                writer.end();
            }
        }
    }

    public void scheduleSave(long delayMillis) {
        // Checks only the persistence option, not the disabled flag, before arming the shared
        // delayed task.
        if (this.session.getOptions().isPersistenceEnabled()) {
            this.timer.runAfter(delayMillis);
        }
    }

    public void scheduleDefaultSave() {
        // Defers the save by a fixed 2000 milliseconds.
        scheduleSave(2000L);
    }

    public void disable() {
        // Nothing shown sets the flag back to false, so once disabled, load and save stay off for
        // this store.
        this.disabled = true;
    }
}
