/*
 * Answers every key with null, so a comparison cannot tell a missing key from one that holds null.
 */
package com.apptimize;

// Matching an object against an entry: a key the entry does not hold stands for no value (null).
class DefaultComparator implements DefaultValueProvider {
    @Override
    public Object getDefault(String key) {
        return null;
    }
}
