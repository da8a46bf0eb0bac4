/*
 * Wraps any Throwable as the cause of a new IOException, for code paths limited to IOException.
 */
package com.apptimize;

import java.io.IOException;

class IoExceptionWrapper {
    public static IOException toIoException(final Throwable t) {
        return new IOException(t);
    }
}
