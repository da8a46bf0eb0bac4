/*
 * Resolves its key to a URL template from the context's settings. The template is filled with the
 * context's URL parameters and index; the result is reported as fetched always.
 */
package com.apptimize;

// The address that a named URL template of the SDK's settings gives for the context.
class KeySource extends ValueSource {
    final String key;

    KeySource(String key) {
        super("key", key);
        this.key = key;
    }

    @Override
    Object getValue(EvaluationContext context) {
        Object template = context.getConfig().getUrlTemplates().get(key);
        // A missing key gives null. The template is cast to String, so a value of any other type
        // throws ClassCastException.
        return template == null ? null : Condition.buildUrl((String) template, context.getUrlParameters(), context.getIndex());
    }

    @Override
    boolean wasIdentifierFetched(EvaluationContext context) {
        // True always, since the value comes from settings rather than from a fetched identifier.
        return true;
    }
}
