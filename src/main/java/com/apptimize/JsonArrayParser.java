/*
 * Value parser that turns a string into a JSON array; malformed text surfaces as a JSONException.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayParser implements ValueParser<JSONArray> {
    JsonArrayParser() {
    }

    @Override
    public JSONArray parse(String json) throws JSONException {
        return new JSONArray(json);
    }
}
