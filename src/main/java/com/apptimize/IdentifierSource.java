/*
 * Looks a value source up by name in the context's tags. The presence check tells a tag stored as
 * null from one that is missing.
 */
package com.apptimize;

// The set of tags under an identifier.
class IdentifierSource extends ValueSource {
    IdentifierSource(String identifier) {
        super("identifier", identifier);
    }

    @Override
    Object getValue(EvaluationContext context) {
        return context.getTags().get(name);
    }

    @Override
    boolean wasIdentifierFetched(EvaluationContext context) {
        return context.getTags().containsKey(name);
    }
}
