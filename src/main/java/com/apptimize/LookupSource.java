/*
 * Reads a named value from the lookup carried by the evaluation context, so that a missing name
 * can be told apart from one that is present.
 */
package com.apptimize;

// A value of the attribute lookup.
class LookupSource extends ValueSource {
    // The core is not needed: the context carries the lookup.
    LookupSource(String propertyName, ApptimizeCore core) {
        super("lookup", propertyName);
    }

    @Override
    Object getValue(EvaluationContext context) {
        Lookup lookup = context.getLookup();
        // Example: a lookup holding age=30 gives 30 for "age"; with no lookup, or without that
        // name, the result is null.
        return lookup != null && lookup.contains(name) ? lookup.getValue(name) : null;
    }

    @Override
    boolean wasIdentifierFetched(EvaluationContext context) {
        return context.getLookup() != null && context.getLookup().contains(name);
    }
}
