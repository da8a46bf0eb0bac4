/*
 * Value source whose value is the flag of that name in the context's flags. It is written under
 * the value key.
 */
package com.apptimize;

// A named flag.
class ValueNameSource extends ValueSource {
    ValueNameSource(String name) {
        super("value", name);
    }

    @Override
    Object getValue(EvaluationContext context) {
        return context.getFlags().get(name);
    }
}
