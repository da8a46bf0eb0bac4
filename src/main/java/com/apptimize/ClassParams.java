/*
 * Builds a string-keyed map that describes a class: the class name goes under a key the caller
 * supplies, and the parent activity class name and adapter position go under two fixed keys taken
 * from a table decoded at class load. The same four values are also kept in final fields, so
 * callers can read them directly or through the map.
 */
package com.apptimize;

import java.util.HashMap;

final class ClassParams extends HashMap<String, Object> {
    private static final String[] keys = {
            decode(""),
            decode("")
    };

    final String classKey;
    final Class classValue;
    final Class parentActivityClass;
    final Integer pageAdapterPosition;

    ClassParams(String classKey, Class classValue, Class parentActivityClass, Integer pageAdapterPosition) {
        this.classKey = classKey;
        this.classValue = classValue;
        this.parentActivityClass = parentActivityClass;
        this.pageAdapterPosition = pageAdapterPosition;
        // classValue must be non-null because getName() is called on it unconditionally, while the
        // parent class and position entries are added only when those values are non-null.
        put(this.classKey, this.classValue.getName());
        if (this.parentActivityClass != null) {
            put(keys[1], this.parentActivityClass.getName());
        }
        if (this.pageAdapterPosition != null) {
            put(keys[0], this.pageAdapterPosition);
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Each char is XORed with a mask chosen by its index mod 5, so the five masks repeat every
        // five characters (index 7 uses the index-2 mask). intern() makes equal results share one
        // pooled String.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 21;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }
}
