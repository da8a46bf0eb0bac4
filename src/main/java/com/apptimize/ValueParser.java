/*
 * parse declares JSONException for text that cannot be read as the type.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Reads a stored setting value back from its string form.
 */
interface ValueParser<T> {
    T parse(String text) throws JSONException;
}
