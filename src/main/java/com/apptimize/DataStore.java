/*
 * Holds one attribute map per scope in memory and mirrors all of them to storage through the inner
 * task. The constructor loads the stored JSON, and every write that changes something saves the
 * whole set again. Writes go through setAll, which treats a null value as a removal. Reads return
 * copies, merged by scope, with the override scope laid over the others. Every public method
 * except put synchronizes on the store, and put reaches the lock through setAll.
 */
package com.apptimize;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The user and device attributes by scope, kept in the storage.
 */
class DataStore implements AttributeStore {
    static final String TAG = DataStore.class.getSimpleName();

    private final ComponentHolder storage;
    /**
     * The constructor puts an empty map here for every scope, so scopes.get never returns null for
     * a real scope.
     */
    private final Map<AttributeScope, Map<String, Object>> scopes = new EnumMap<>(AttributeScope.class);

    DataStore(ComponentHolder storage, ServiceLocator context) {
        this.storage = storage;
        for (AttributeScope scope : AttributeScope.values()) {
            scopes.put(scope, new HashMap<String, Object>());
        }
        // Runs only after the maps exist, because loading writes the stored entries into them.
        new Task().load(storage, TAG);
    }

    @Override
    public synchronized boolean setAll(AttributeScope scope, Map<String, Object> values) {
        // Null or empty input changes nothing, reports no change and triggers no save.
        if (values == null || values.isEmpty()) {
            return false;
        }
        Map<String, Object> target = scopes.get(scope);
        boolean changed = false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // A null value deletes the key; either way the previous value comes back for the
            // change check. Example: setting age to 30 over 30 leaves changed false, while setting
            // it to null over 30 makes it true.
            Object old = entry.getValue() == null ? target.remove(entry.getKey()) : target.put(entry.getKey(), entry.getValue());
            changed |= !ObjectUtils.equal(old, entry.getValue());
        }
        // One save covers the whole batch, and there is none when every value matched what was
        // already there.
        if (changed) {
            new Task().save(storage, TAG);
        }
        return changed;
    }

    @Override
    public synchronized Object get(AttributeScope scope, String key) {
        return scopes.get(scope).get(key);
    }

    @Override
    public void put(AttributeScope scope, String key, Object value) {
        // Goes through setAll so that a single put follows the same null-means-remove rule and the
        // same save-on-change.
        Map<String, Object> one = new HashMap<>();
        one.put(key, value);
        setAll(scope, one);
    }

    // All scopes but the defaults, which are read on their own; an override winning over the rest.
    @Override
    public synchronized Map<String, Object> getAll() {
        Map<String, Object> all = new HashMap<>();
        for (AttributeScope scope : AttributeScope.values()) {
            if (scope != AttributeScope.OVERRIDE && scope != AttributeScope.DEFAULTS) {
                all.putAll(scopes.get(scope));
            }
        }
        // Example: CUSTOM holding age 30 and OVERRIDE holding age 40 yield age 40.
        all.putAll(scopes.get(AttributeScope.OVERRIDE));
        return all;
    }

    // The attributes the app set.
    @Override
    public synchronized Map<String, Object> getUserAttributes() {
        Map<String, Object> user = new HashMap<>(scopes.get(AttributeScope.CUSTOM));
        // Override entries replace custom entries under the same key, as they do in getAll.
        user.putAll(scopes.get(AttributeScope.OVERRIDE));
        return user;
    }

    @Override
    public synchronized Map<String, Object> getDefaults() {
        return new HashMap<>(scopes.get(AttributeScope.DEFAULTS));
    }

    @Override
    public synchronized Map<String, Object> getFiltered(AttributeFilter filter) {
        Map<String, Object> result = new HashMap<>();
        // Walks every scope, defaults and override included; when the filter accepts the same key
        // in several scopes, the scope that comes later in the enum's declaration order wins,
        // because EnumMap iterates in that order.
        for (Map.Entry<AttributeScope, Map<String, Object>> scope : scopes.entrySet()) {
            for (Map.Entry<String, Object> entry : scope.getValue().entrySet()) {
                if (filter.accept(scope.getKey(), entry.getKey())) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public synchronized Map<String, Object> getAll(AttributeScope scope) {
        // Returns a copy, so callers cannot change the stored map.
        return new HashMap<>(scopes.get(scope));
    }

    @Override
    public synchronized void clear(AttributeScope scope) {
        // Clearing a scope that is already empty skips the save.
        if (!scopes.get(scope).isEmpty()) {
            scopes.get(scope).clear();
            new Task().save(storage, TAG);
        }
    }

    // Moves the scopes to and from their stored JSON.
    private final class Task extends FetchTask<JSONObject> {
        @Override
        public String name() {
            return "";
        }

        @Override
        @lombok.SneakyThrows(org.json.JSONException.class)
        public JSONObject fetch() {
            // Writes one JSON object per scope, keyed by the scope's enum name, holding that
            // scope's map.
            JSONObject json = new JSONObject();
            for (Map.Entry<AttributeScope, Map<String, Object>> scope : scopes.entrySet()) {
                json.put(scope.getKey().name(), new JSONObject(scope.getValue()));
            }
            return json;
        }

        @Override
        public void handle(JSONObject json) {
            // With no stored data yet, the maps stay empty.
            if (json == null) {
                return;
            }
            for (AttributeScope scope : AttributeScope.values()) {
                // Scopes absent from the stored JSON are skipped and keep whatever their maps
                // already hold.
                JSONObject values = json.optJSONObject(scope.name());
                if (values == null) {
                    continue;
                }
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Loaded entries are merged into the existing maps without triggering a save.
                    scopes.get(scope).put(key, values.opt(key));
                }
            }
        }
    }
}
