/*
 * Pairs a record id with its conditions; it keeps the list it was given, so later changes to that
 * list show through getConditions.
 */
package com.apptimize;

import java.util.List;

/**
 * A record of a parsed feature: its id and the conditions that decide it.
 */
class ElementVariation {
    private final Long recordId;
    private final List<Condition> conditions;

    ElementVariation(Long recordId, List<Condition> conditions) {
        this.recordId = recordId;
        this.conditions = conditions;
    }

    Long getRecordId() {
        return recordId;
    }

    List<Condition> getConditions() {
        return conditions;
    }
}
