/*
 * Builds a whole-number value for a variable from JSON, stored as a long so values beyond the int
 * range fit even though its kind is named int.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Reads a whole-number value of a variable.
class ActionParserTwo {
    static JsonAction fromJson(JSONObject json, Header header, Meta meta) throws JSONException {
        return new ActionParser("int", json.getString(ActionParser.NAME), json.getLong(ActionParser.VALUE), header, meta);
    }
}
