/*
 * Builds a boolean value for a variable from JSON; getBoolean also takes the strings true and
 * false, and throws JSONException on anything else.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Reads a true/false value of a variable.
class ActionParserFour {
    static JsonAction fromJson(JSONObject json, Header header, Meta meta) throws JSONException {
        return new ActionParser("boolean", json.getString(ActionParser.NAME), json.getBoolean(ActionParser.VALUE), header, meta);
    }
}
