package com.apptimize;

/**
 * Compares two values either of which may be null.
 */
final class OrErrorFormatter {
    private OrErrorFormatter() {
    }

    static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
