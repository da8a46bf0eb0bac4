/*
 * Reads one change from JSON through its path, name and value keys and writes those same three
 * keys back. The timestamp is set separately after construction.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// One visual change of a tag: the path of elements down to the view, the property it sets and the value,
// and the time of the batch that brought it.
class TagEntry {
    private final List<AttributeMap> path;
    private final String name;
    private final Object value;
    private Long timestamp;

    /**
     * All three keys are required: getJSONArray and getString throw JSONException when path or
     * name is missing, and get throws when value is missing.
     */
    TagEntry(JSONObject json) throws JSONException {
        this.path = AttributeMap.fromJsonArray(json.getJSONArray("path"));
        this.name = json.getString("name");
        this.value = JsonUtils.toJavaValue(json.get("value"));
    }

    List<AttributeMap> getPath() {
        return path;
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }

    void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("path", AttributeMap.toJsonArray(path));
        json.put("name", name);
        // JSONObject.wrap turns collections, maps and arrays into their JSON forms and leaves
        // strings and primitive wrappers as they are.
        json.put("value", JSONObject.wrap(value));
        return json;
    }
}
