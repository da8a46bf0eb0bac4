/*
 * Unchecked, so it propagates without throws clauses, and it carries only a message.
 */
package com.apptimize;

/** Thrown when the running Android version lacks an API that is needed. */
class UnsupportedApiException extends RuntimeException {
    UnsupportedApiException(String message) {
        super(message);
    }
}
