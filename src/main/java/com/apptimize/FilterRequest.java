/*
 * Concrete filter builder whose self() returns this, so chained setters return FilterRequest.
 */
package com.apptimize;

class FilterRequest extends FilterBuilder<FilterRequest> {
    protected FilterRequest(Owner client) {
        super(client);
    }

    @Override
    protected FilterRequest self() {
        return this;
    }
}
