/*
 * Concrete timed builder whose self() returns this, so chained setters return RequestImpl.
 */
package com.apptimize;

class RequestImpl extends TimedRequestBuilder<RequestImpl> {
    protected RequestImpl(Owner client) {
        super(client);
    }

    @Override
    protected RequestImpl self() {
        return this;
    }
}
