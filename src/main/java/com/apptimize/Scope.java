/*
 * Single-value enum; current always returns CURRENT.
 */
package com.apptimize;

/**
 * Which values a look-up covers.
 */
enum Scope {
    CURRENT;

    static Scope current() {
        return CURRENT;
    }
}
