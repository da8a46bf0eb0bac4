package com.apptimize;

/**
 * A dynamic variable: its name, its type (with a subtype for typed strings) and its default value.
 */
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String subtype;
    final T defaultValue;

    ApptimizeVar(String name, String type, String subtype, T defaultValue) {
        this.name = name;
        this.type = type;
        this.subtype = subtype;
        this.defaultValue = defaultValue;
    }
}
