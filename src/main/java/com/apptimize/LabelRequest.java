/*
 * Concrete label builder whose self() returns this, so chained setters return LabelRequest.
 */
package com.apptimize;

class LabelRequest extends LabelBuilder<LabelRequest> {

    protected LabelRequest(Owner client) {
        super(client);
    }

    @Override
    protected LabelRequest self() {
        return this;
    }
}
