/*
 * A checked exception that wraps a cause; its message becomes the cause's toString.
 */
package com.apptimize;

/**
 * A view property could not be read or written.
 */
class CheckedFailure extends Exception {
    CheckedFailure(Throwable cause) {
        super(cause);
    }
}
