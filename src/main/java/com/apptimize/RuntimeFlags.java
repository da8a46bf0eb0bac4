package com.apptimize;

/**
 * Read by given loops and early returns; false leaves them to return.
 */
class RuntimeFlags {
    static boolean enabled;
}
