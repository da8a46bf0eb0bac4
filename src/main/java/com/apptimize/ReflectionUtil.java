/*
 * Reflection helper for finding a method by walking up a class hierarchy.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ReflectionUtil {
    /**
     * Finds a method declared by the class or by one of its superclasses.
     */
    static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        // getDeclaredMethod sees non-public methods but searches only one class, so each
        // superclass is tried in turn. The first match, the one nearest the given class, is
        // returned.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
