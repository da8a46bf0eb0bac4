/*
 * One-method source of the current time as a long.
 */
package com.apptimize;

interface TimeProvider {
    long now();
}
