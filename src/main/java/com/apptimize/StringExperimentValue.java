package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text value of a variable that also names the subtype of its text.
 */
class StringExperimentValue extends ActionParser {
    static final String SUBTYPE = "subtype";

    private final String subtype;

    StringExperimentValue(String name, String value, String subtype, Header header, Meta meta) {
        super("string", name, value, header, meta);
        this.subtype = subtype;
    }

    static JsonAction fromJson(JSONObject json, Header header, Meta meta) throws JSONException {
        return new StringExperimentValue(json.getString(NAME), json.getString(VALUE), json.optString(SUBTYPE, null), header, meta);
    }

    String getSubtype() {
        return subtype;
    }
}
