/*
 * Checks a map of attribute values before it is used and fails with a JSONException.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;

// Attribute values must be plain: text, a number, true/false, or none.
class AttributeValidator {
    /**
     * Throws on the first entry whose value is not null, a String, a Number or a Boolean. A List
     * value fails and null passes. Keys are not checked, and an empty map passes.
     */
    static void validate(Map<String, Object> attributes) throws JSONException {
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            Object value = entry.getValue();
            if (value != null && !(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)) {
                throw new JSONException("Attribute " + entry.getKey() + " has an unsupported value");
            }
        }
    }
}
