/*
 * Null-safe equality helpers; deepEquals also compares arrays by content, so two int[]{1, 2} are
 * deepEquals but not equal.
 */
package com.apptimize;

import java.util.Objects;

class ObjectUtils {
    static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    static boolean deepEquals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }
}
