/*
 * A callback with no arguments, run when what it watches has changed.
 */
package com.apptimize;

interface ChangeListener {
    void onChange();
}
