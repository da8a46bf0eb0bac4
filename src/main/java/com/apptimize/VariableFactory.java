/*
 * Registry kept in a static map from a name to the variables declared under it. Variables that
 * share a name but differ in type sit together in one list. resolve removes duplicates by name and
 * type, and getAllVariables hands out copies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every dynamic variable the app has declared, by name.
 */
final class VariableFactory {
    private static final Map<String, List<ApptimizeVar>> variables = new HashMap<>();

    static synchronized Map<String, List<ApptimizeVar>> getAllVariables() {
        Map<String, List<ApptimizeVar>> copy = new HashMap<>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            // Copies each list as well as the map, so callers can't change the registry and don't
            // see later additions.
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    /**
     * Returns the variable already declared with the same name and type, or declares this one.
     */
    static synchronized ApptimizeVar resolve(ApptimizeVar var) {
        // Example: declaring x as string, then x as int, keeps both. Declaring x as string again
        // returns the first object, not the new one.
        List<ApptimizeVar> declared = variables.computeIfAbsent(var.name, name -> new ArrayList<>());
        for (ApptimizeVar existing : declared) {
            if (existing.type.equals(var.type)) {
                return existing;
            }
        }
        declared.add(var);
        return var;
    }
}
