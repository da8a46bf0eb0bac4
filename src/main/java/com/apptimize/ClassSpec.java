/*
 * Stores the four attributes as map entries under fixed keys. Classes are kept by name, so classes
 * with the same name from different class loaders compare equal.
 */
package com.apptimize;

import java.util.HashMap;

/** The attributes that describe a looked-up class: the name asked for, the holder's and interface's class names, and the extra attribute. */
class ClassSpec extends HashMap<String, Object> {
    ClassSpec(String className, Class<?> holder, Class<?> implementingInterface, Integer extraAttr) {
        put("className", className);
        // holder must not be null, since getName is called on it.
        put("holder", holder.getName());
        // A null interface is allowed and is stored as a null value.
        put("interface", implementingInterface == null ? null : implementingInterface.getName());
        put("extra", extraAttr);
    }
}
