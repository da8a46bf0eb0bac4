/*
 * Keeps a list of records as string-keyed maps and converts it to and from a JSON array in the
 * storage component. load and save hand the store to an ArrayFetchTask under the concrete
 * subclass's simple name, so each subclass gets its own stored entry. fetchArray and storeArray
 * are the two directions of the conversion, and both hold the store's monitor.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

/**
 * A stored list of records, kept as a JSON array in the storage.
 */
abstract class ArrayStore {
    protected final ComponentHolder storage;
    /**
     * Guarded by this instance's monitor: the synchronized methods and storeArray all lock the
     * same object.
     */
    protected final List<Map<String, Object>> items = new ArrayList<>();

    ArrayStore(ComponentHolder storage) {
        this.storage = storage;
    }

    synchronized void load() {
        new ArrayFetchTask(this).load(storage, getClass().getSimpleName());
    }

    synchronized void save() {
        new ArrayFetchTask(this).save(storage, getClass().getSimpleName());
    }

    synchronized JSONArray fetchArray() {
        JSONArray array = new JSONArray();
        for (Map<String, Object> item : items) {
            array.put(new JSONObject(item));
        }
        return array;
    }

    /**
     * Replaces the list rather than appending to it. Elements that are not objects are skipped, so
     * [{"a":1}, 5] leaves one record.
     */
    static void storeArray(ArrayStore store, JSONArray array) {
        synchronized (store) {
            store.items.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    store.items.add(toMap(json));
                }
            }
        }
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps nested JSONObject and JSONArray values as they are; they are not turned
            // into maps.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
