/*
 * Builds a dictionary value for a variable from JSON, turning the JSON object into a map with
 * JsonUtils; a missing or non-object value throws JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Reads a dictionary value of a variable.
class ActionParserSix {
    static JsonAction fromJson(JSONObject json, Header header, Meta meta) throws JSONException {
        return new ActionParser("dictionary", json.getString(ActionParser.NAME), JsonUtils.toMap(json.getJSONObject(ActionParser.VALUE)), header, meta);
    }
}
