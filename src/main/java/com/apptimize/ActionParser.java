/*
 * Holds a variable value set by an action, reads it from JSON and writes it back, and exposes its
 * name, kind and value through ExperimentValue. The typed readers build it with a fixed kind name
 * and a Java value of the matching type.
 */
package com.apptimize;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

// A variable's value set by an action: its name, its kind and its value. ActionParser reads a text value;
// ActionParserTwo to ActionParserSix read the other kinds.
class ActionParser extends JsonAction implements ExperimentValue {
    /**
     * Keys of the JSON fields, shared with the typed readers.
     */
    static final String NAME = "name";
    static final String VALUE = "value";

    private final String type;
    private final String name;
    private final Object value;

    ActionParser(String type, String name, Object value, Header header, Meta meta) {
        super(header, meta);
        this.type = type;
        this.name = name;
        this.value = value;
    }

    /**
     * Name and value are required, so a missing one throws JSONException, while the subtype is
     * optional and is null when absent.
     */
    static JsonAction fromJson(JSONObject json, Header header, Meta meta) throws JSONException {
        return new StringExperimentValue(json.getString(NAME), json.getString(VALUE), json.optString(StringExperimentValue.SUBTYPE, null), header, meta);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Object getValue() {
        return value;
    }

    // An action's value is its own, not the variable's default.
    @Override
    public boolean usesDefault() {
        return false;
    }

    @Override
    @SneakyThrows
    protected void writeJson(JSONObject json) {
        json.put(NAME, name);
        // JSONObject.wrap turns the lists and maps built by the typed readers back into JSON
        // arrays and objects, so a value read by ActionParserFive or ActionParserSix is written in
        // the same shape.
        json.put(VALUE, JSONObject.wrap(value));
    }
}
