/*
 * Holds a key and value like any Setting, plus a separate name fixed at construction.
 */
package com.apptimize;

/** A setting of an event that also carries the name of what it sets (e.g. a property). */
class NamedSetting<T> extends Setting<T> {
    private final String name;

    NamedSetting(String key, String name, T value) {
        super(key, value);
        this.name = name;
    }

    String getName() {
        return name;
    }
}
