/*
 * Describes a typed dynamic variable with its default value; create goes through VariableWrapper,
 * and value reads the SDK's instance or falls back to the default.
 */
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

    /** Declares a dynamic variable: one is kept per name and type, and the editor is told of it. */
    @SuppressWarnings("unchecked")
    public static <T> ApptimizeVar<T> create(String name, String type, String subtype, T defaultValue) {
        // The returned object may be an earlier one with the same name and type rather than the
        // new one, and the cast to the caller's type is unchecked.
        return new VariableWrapper(new ApptimizeVar<>(name, type, subtype, defaultValue)).getVariable();
    }

    /** The value the running experiments give this variable; its default value until the SDK has started. */
    public T value() {
        // Reads the static field directly rather than calling getInstance, so the value comes from
        // the instance as soon as that field is set.
        PropertyFilter instance = Apptimize.instance;
        return instance == null ? defaultValue : instance.getVariable(this);
    }
}
