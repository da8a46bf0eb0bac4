/*
 * A JSONObject that is itself the message: the constructor fills in name, type and value. The type
 * is the one passed in, not the variable's own field.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dynamic variable as sent to the editor: its name, type and value.
 */
class VariableEntry extends JSONObject {
    final CommandDispatcher dispatcher;

    VariableEntry(CommandDispatcher dispatcher, ApptimizeVar var, String type, Object value) throws JSONException {
        this.dispatcher = dispatcher;
        put("name", var.name);
        put("type", type);
        // With org.json, a null value leaves the key out, and a NaN or infinite number throws
        // JSONException.
        put("value", value);
    }
}
