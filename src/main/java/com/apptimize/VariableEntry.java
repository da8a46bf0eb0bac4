package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dynamic variable as sent to the editor: its name, type and value.
 */
class VariableEntry extends JSONObject {
    final CommandDispatcher this$0;

    VariableEntry(CommandDispatcher dispatcher, ApptimizeVar var, String type, Object value) throws JSONException {
        this.this$0 = dispatcher;
        put("name", var.name);
        put("type", type);
        put("value", value);
    }
}
