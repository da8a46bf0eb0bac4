/*
 * Subclasses supply getValue. The base class keeps the JSON key and the name, logs a missing
 * value, and writes the key and name back as one pair.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Where a condition takes the value it tests.
abstract class ValueSource {
    private final String jsonKey;
    final String name;

    ValueSource(String jsonKey, String name) {
        this.jsonKey = jsonKey;
        this.name = name;
    }

    abstract Object getValue(EvaluationContext context);

    // Whether the value is a fetched identifier, compared as a dotted version rather than as text.
    boolean wasIdentifierFetched(EvaluationContext context) {
        // False by default. Subclasses return true when their value should be compared as a
        // version.
        return false;
    }

    void onValueMissing() {
        // Logs at debug level under Condition's tag, with the key and the name, for example the
        // word value followed by a flag's name.
        Logger.debug(Condition.TAG, "No value for " + jsonKey + " " + name);
    }

    void writeTo(JSONObject json) throws JSONException {
        json.put(jsonKey, name);
    }
}
