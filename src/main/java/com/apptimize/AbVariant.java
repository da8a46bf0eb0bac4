/*
 * Holds the JSON object of one variant the user was enrolled in, exactly as it was passed to the
 * constructor.
 */
package com.apptimize;

/**
 * A variant that the user was enrolled in.
 */
class AbVariant {
    private final ObjectNode variant;

    AbVariant(ObjectNode variant) {
        this.variant = variant;
    }

    ObjectNode getVariant() {
        return variant;
    }
}
