/*
 * A single-method lookup that supplies a fallback value for a missing key.
 */
package com.apptimize;

// Gives the value an attribute map stands for under a key it does not hold.
interface DefaultValueProvider {
    Object getDefault(String key);
}
