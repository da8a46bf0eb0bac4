/*
 * Maps between a stored form and a value in both directions, and exposes both classes at runtime
 * for callers that need them.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Converts between a stored form S and a value T.
 */
interface Converter<S, T> {
    S encode(T value);

    T decode(S stored) throws JSONException;

    Class<S> getInputType();

    Class<T> getOutputType();
}
