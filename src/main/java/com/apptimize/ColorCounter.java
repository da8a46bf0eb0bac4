/*
 * A static counter field in a class that cannot be instantiated.
 */
package com.apptimize;

/** Counts the colors taken apart while counting is on (Logger.counting). */
final class ColorCounter {
    static int count;

    private ColorCounter() {
    }
}
