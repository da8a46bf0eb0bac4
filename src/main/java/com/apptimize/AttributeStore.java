/*
 * Attribute values keyed by scope and name. They can be set, read and cleared per scope, or read
 * as whole maps: all of them, the user's, the defaults, or those a filter accepts.
 */
package com.apptimize;

import java.util.Map;

interface AttributeStore {
    boolean setAll(AttributeScope scope, Map<String, Object> values);

    Object get(AttributeScope scope, String key);

    void put(AttributeScope scope, String key, Object value);

    Map<String, Object> getAll();

    Map<String, Object> getUserAttributes();

    Map<String, Object> getDefaults();

    Map<String, Object> getFiltered(AttributeFilter filter);

    Map<String, Object> getAll(AttributeScope scope);

    void clear(AttributeScope scope);
}
