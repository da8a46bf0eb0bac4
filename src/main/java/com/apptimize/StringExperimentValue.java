/*
 * A variable value of kind "string", with an optional subtype.
 */
package com.apptimize;

/**
 * A text value of a variable, and the subtype of its text where the config names one (else null).
 */
class StringExperimentValue extends ActionParser {
    static final String SUBTYPE = "subtype";

    private final String subtype;

    StringExperimentValue(String name, String value, String subtype, Header header, Meta meta) {
        // The kind passed to the parent is always "string"; the subtype may be null.
        super("string", name, value, header, meta);
        this.subtype = subtype;
    }

    String getSubtype() {
        return subtype;
    }
}
