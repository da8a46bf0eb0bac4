/*
 * A config node carrying a parameter map. accept hands the node to the visitor's visit overload
 * for this type and returns the visitor's answer.
 */
package com.apptimize;

import java.util.Map;

/** The SDK parameters that a configuration sets. */
class SdkParameters implements Node {
    private final Map<String, Object> parameters;

    SdkParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }
}
