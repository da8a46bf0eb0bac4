/*
 * Holds a read-only map of named attribute values. The map is built either from a JSON object,
 * whose values are converted and then validated, or by copying a plain map. countMatching scores
 * how well another map agrees with this one, using defaults for keys the other map lacks. equals
 * and hashCode go by map contents, so instances can serve as set or map keys. The static helpers
 * convert between JSON arrays and lists of instances one element at a time.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeMap implements Serializable {
    private final Map<String, Object> values;

    public AttributeMap(JSONObject json) throws JSONException {
        Map<String, Object> attrs = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key != null) {
                attrs.put(key, JsonUtils.toJavaValue(json.get(key)));
            }
        }
        AttributeValidator.validate(attrs);
        this.values = Collections.unmodifiableMap(attrs);
    }

    public AttributeMap(Map<String, ?> map) {
        // Copies the given map first, so later changes to the caller's map do not show through;
        // unlike the JSON constructor, no validation runs here.
        this.values = Collections.unmodifiableMap(new HashMap<>(map));
    }

    public JSONObject toJson() {
        return new JSONObject(this.values);
    }

    /**
     * Returns how many of this map's keys have equal values in the other map, or -1 at the first
     * mismatch. For example, this {a:1, b:2} against {a:1} with a default of 2 for b scores 2,
     * while an empty map always scores 0.
     */
    public int countMatching(AttributeMap other, DefaultValueProvider defaultValueAccessor) {
        int score = 0;
        for (String key : this.values.keySet()) {
            Object otherValue;
            if (other.values.containsKey(key)) {
                otherValue = other.values.get(key);
            } else {
                otherValue = defaultValueAccessor.getDefault(key);
            }
            if (JsonUtils.valuesEqual(this.values.get(key), otherValue)) {
                score++;
            } else {
                return -1;
            }
        }
        return score;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AttributeMap)) {
            return false;
        }
        AttributeMap other = (AttributeMap) o;
        return this.values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    public static List<AttributeMap> fromJsonArray(JSONArray jsonArray) throws JSONException {
        List<AttributeMap> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(new AttributeMap(jsonArray.getJSONObject(i)));
        }
        return result;
    }

    public static JSONArray toJsonArray(List<AttributeMap> attributeMaps) {
        JSONArray json = new JSONArray();
        for (AttributeMap attributeMap : attributeMaps) {
            json.put(attributeMap.toJson());
        }
        return json;
    }
}
