/*
 * The reasons a start can carry; INITIAL is the only one.
 */
package com.apptimize;

enum StartReason {
    INITIAL
}
