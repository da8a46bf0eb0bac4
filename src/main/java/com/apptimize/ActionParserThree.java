/*
 * Builds a double value for a variable from JSON; getDouble also parses numeric strings, and
 * throws JSONException when the value is missing or not a number.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Reads a decimal value of a variable.
class ActionParserThree {
    static JsonAction fromJson(JSONObject json, Header header, Meta meta) throws JSONException {
        return new ActionParser("double", json.getString(ActionParser.NAME), json.getDouble(ActionParser.VALUE), header, meta);
    }
}
