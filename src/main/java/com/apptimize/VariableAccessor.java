/*
 * Static readers of ApptimizeVar's fields that give other code the default value, name, type and
 * subtype. Each one returns the field as it is.
 */
package com.apptimize;

/**
 * Reads a dynamic variable's declaration: its name, type, subtype and default value.
 */
final class VariableAccessor {

    static Object getDefaultValue(ApptimizeVar<?> var) {
        return var.defaultValue;
    }

    static String getName(ApptimizeVar<?> var) {
        return var.name;
    }

    static String getType(ApptimizeVar<?> var) {
        return var.type;
    }

    static String getSubtype(ApptimizeVar<?> var) {
        return var.subtype;
    }
}
