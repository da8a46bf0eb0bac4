/*
 * Pairs a JSON key with an unmodifiable list of conditions. fromJson reads them from "conditions",
 * and writeTo puts them back under the same key. A header read and then written round-trips, and
 * an empty list leaves no key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The targeting conditions that head an action or a batch of actions.
class Header {
    private final String key;
    private final List<Condition> conditions;

    Header(String key, List<Condition> conditions) {
        this.key = key;
        this.conditions = conditions;
    }

    static Header fromJson(JSONObject json, ServiceLocator context) throws JSONException {
        return new Header("conditions", read(json, "conditions", context));
    }

    /**
     * A missing or non-array key gives an empty list. An element that is not an object makes
     * getJSONObject throw JSONException.
     */
    static List<Condition> read(JSONObject json, String key, ServiceLocator context) throws JSONException {
        List<Condition> conditions = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            conditions.add(Condition.fromJson(array.getJSONObject(i), context));
        }
        // Unmodifiable, so getConditions can hand the list out without copying it.
        return Collections.unmodifiableList(conditions);
    }

    List<Condition> getConditions() {
        return conditions;
    }

    void writeTo(JSONObject json) throws JSONException {
        // An empty list writes nothing.
        if (!conditions.isEmpty()) {
            json.put(key, Condition.toJsonArray(conditions));
        }
    }
}
