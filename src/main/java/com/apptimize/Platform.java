/*
 * Small static helpers: the platform release string, a count of non-null values, and a typed copy
 * of a loosely typed map.
 */
package com.apptimize;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

class Platform {
    // The release of the Android platform the SDK runs on.
    static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Example: countNonNull(a, null, b) gives 2; called with no arguments it gives 0.
     */
    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    // Keeps the entries with a String key and a value of the given type.
    static <T> Map<String, T> castMap(Map<?, ?> map, Class<T> type) {
        Map<String, T> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Null values fail isInstance and are dropped. Example: {"a":1, "b":"x", 3:2} with
            // Integer.class gives {"a":1}.
            if (entry.getKey() instanceof String && type.isInstance(entry.getValue())) {
                result.put((String) entry.getKey(), type.cast(entry.getValue()));
            }
        }
        return result;
    }
}
