/*
 * Holds one mutable static int and cannot be instantiated.
 */
package com.apptimize;

/** Build-time debug switch; zero in a release build. */
final class BuildFlags {
    static int flag;

    private BuildFlags() {
    }
}
