/*
 * Concrete list builder whose self() returns this, so chained setters keep the ListRequest type.
 */
package com.apptimize;

class ListRequest extends ListRequestBuilder<ListRequest> {

    protected ListRequest(Owner client) {
        super(client);
    }

    @Override
    protected ListRequest self() {
        return this;
    }
}
