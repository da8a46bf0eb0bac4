/*
 * Two modes, default and programmatic, compared as enum constants.
 */
package com.apptimize;

enum ModeKind {
    DEFAULT,
    PROGRAMMATIC
}
