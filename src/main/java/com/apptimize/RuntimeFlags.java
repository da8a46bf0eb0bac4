/*
 * A mutable static switch that stays false until something sets it.
 */
package com.apptimize;

/**
 * Switch read by an early return; false leaves it to return.
 */
class RuntimeFlags {
    static boolean enabled;
}
