/*
 * The two kinds a state can be: DEFAULT or PROPAGATING.
 */
package com.apptimize;

enum StateKind {
    DEFAULT,
    PROPAGATING
}
