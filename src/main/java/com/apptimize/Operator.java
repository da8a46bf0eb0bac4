/*
 * Maps condition text to an operator by exact, case-sensitive name; anything else, including null,
 * becomes UNKNOWN.
 */
package com.apptimize;

// The operators a targeting condition can use; a condition names its operator by the constant's name.
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX,
    GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL, IS_TRUE,
    MATCHES_OBJECT, IN_LIST, NOT_IN_LIST, INTERSECTS,
    ALL_OF, ANY_OF, NOT, UNDETERMINED, DETERMINED,
    IS_NULL, IS_NOT_NULL, HAS_VALUE, HAS_NO_VALUE, IS_OPERATOR, IS_NOT_OPERATOR,
    UNKNOWN;

    /**
     * Unlike valueOf, this never throws: "equals" and null both give UNKNOWN, while "EQUALS" gives
     * EQUALS.
     */
    static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator.name().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
