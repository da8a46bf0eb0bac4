/*
 * Builds an array value for a variable from JSON, turning the JSON array into a list with
 * JsonUtils; a missing name or value throws JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Reads a list value of a variable.
class ActionParserFive {
    static JsonAction fromJson(JSONObject json, Header header, Meta meta) throws JSONException {
        return new ActionParser("array", json.getString(ActionParser.NAME), JsonUtils.toList(json.getJSONArray(ActionParser.VALUE)), header, meta);
    }
}
