/*
 * Supplies a value by looking up the named attribute in the evaluation context.
 */
package com.apptimize;

// A user attribute, or its default.
class PropertySource extends ValueSource {
    PropertySource(String key) {
        super("property", key);
    }

    @Override
    Object getValue(EvaluationContext context) {
        return context.getAttribute(name);
    }
}
