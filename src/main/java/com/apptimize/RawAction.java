/*
 * Keeps an action's JSON object unchanged. Its type comes from the "type" field through
 * optString's default when that field is absent. writeJson copies every top-level key and value
 * into the result, so fields this class does not know round-trip as they were.
 */
package com.apptimize;

import java.util.Iterator;

import lombok.SneakyThrows;

import org.json.JSONObject;

// An action of a kind this SDK does not know (or could not read): kept as its JSON and written back as is.
class RawAction extends JsonAction {
    private final JSONObject json;

    RawAction(JSONObject json, Header header) {
        super(header, null);
        this.json = json;
    }

    JSONObject getJson() {
        return json;
    }

    @Override
    public String getType() {
        return json.optString("type");
    }

    @Override
    @SneakyThrows
    protected void writeJson(JSONObject result) {
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            result.put(key, json.get(key));
        }
    }
}
