/*
 * Reads the "details" entry of an action's JSON through Header.read and keeps it under the name
 * "details"; parse errors come out as JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// The further conditions that an action or a batch of actions carries beside its header.
class Meta extends Header {
    private Meta(JSONObject json, ServiceLocator context) throws JSONException {
        super("details", read(json, "details", context));
    }

    static Meta fromJson(JSONObject json, ServiceLocator context) throws JSONException {
        return new Meta(json, context);
    }
}
