/*
 * Concrete value request builder whose self() returns this, so chained setters keep the
 * ValueRequest type.
 */
package com.apptimize;

class ValueRequest extends BaseValueRequest<ValueRequest> {
    protected ValueRequest(Owner client) {
        super(client);
    }

    @Override
    protected ValueRequest self() {
        return this;
    }
}
