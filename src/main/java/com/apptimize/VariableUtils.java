package com.apptimize;

/**
 * Reads what the editor is told about a declared dynamic variable.
 */
final class VariableUtils {

    static String getTypeName(ApptimizeVar var) {
        return var.type;
    }

    /** The value the app declared the variable with. */
    static Object getValue(ApptimizeVar var) {
        return var.defaultValue;
    }
}
