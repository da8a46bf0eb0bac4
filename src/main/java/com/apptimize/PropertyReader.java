/*
 * Holds the registered property keys in insertion order and reads them from views. find returns
 * the first key that both accepts the view's class and has the name, or null. readAll collects the
 * value of every accepting key. A key whose read fails is logged and skipped, so one bad property
 * does not drop the rest.
 */
package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the registered properties of views.
 */
class PropertyReader {
    private static final String TAG = PropertyReader.class.getSimpleName();
    private final List<PropertyKey<?, ?, ?>> keys = new ArrayList<>();

    void add(PropertyKey<?, ?, ?> key) {
        keys.add(key);
    }

    /**
     * When several keys share a name and a view class, the one added first wins.
     */
    PropertyKey<?, ?, ?> find(View view, String name) {
        for (PropertyKey<?, ?, ?> key : keys) {
            if (key.accepts(view) && key.name().equals(name)) {
                return key;
            }
        }
        return null;
    }

    // One object per property the view has: its name and its value.
    JSONArray readAll(View view) throws JSONException {
        JSONArray all = new JSONArray();
        for (PropertyKey<?, ?, ?> key : keys) {
            if (!key.accepts(view)) {
                continue;
            }
            try {
                all.put(new JSONObject().put(ViewNode.STRINGS[8], key.name()).put(ViewNode.STRINGS[9], JSONObject.wrap(key.read(view))));
            } catch (CheckedFailure e) {
                Logger.warningThrowable(TAG, key.name(), e);
            }
        }
        return all;
    }
}
