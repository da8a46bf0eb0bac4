/*
 * Unchecked wrapper that keeps the conversion failure as its cause.
 */
package com.apptimize;

/** Thrown when a setting's value cannot be converted. */
class ValueException extends RuntimeException {
    ValueException(Throwable cause) {
        super(cause);
    }
}
