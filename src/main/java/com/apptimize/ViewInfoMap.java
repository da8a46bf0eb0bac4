/*
 * A HashMap that describes a view. Construction stores a hash of the view class's name under a
 * fixed key and, if an extra value is given, stores that value under the caller's key. The three
 * constructor arguments are also kept as fields.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewInfoMap extends HashMap<String, Object> {
    final Class viewClass;
    final Integer extraValue;
    final String extraKey;

    private static final String classNameKey;

    static {
        classNameKey = decode("");
    }

    // Reverses the per-character XOR applied to the embedded string.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // The key cycles every five characters by i % 5; for example, i = 3 gives key 70.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ViewInfoMap(Class viewClass, Integer extraValue, String extraKey) {
        this.viewClass = viewClass;
        this.extraValue = extraValue;
        this.extraKey = extraKey;
        // viewClass must be non-null, because getName is called on it here.
        this.put(classNameKey, ClassNameHasher.hash(this.viewClass.getName()));
        // If extraKey equals classNameKey, this put overwrites the stored hash; with no extra
        // value, extraKey is never used.
        if (this.extraValue != null) {
            this.put(this.extraKey, this.extraValue);
        }
    }
}
