/*
 * Maps each ActionBatch to itself; ClassBoundMapper receives ActionBatch.class and null.
 */
package com.apptimize;

class ActionBatchIdentityMapper extends ClassBoundMapper<ActionBatch, ActionBatch> {

    public ActionBatchIdentityMapper() {
        super(ActionBatch.class, null);
    }

    @Override
    protected ActionBatch identity(ActionBatch o) {
        return o;
    }
}
