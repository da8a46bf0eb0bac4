/*
 * Concrete paged builder whose self() returns this for chaining.
 */
package com.apptimize;

class PagedRequest extends PageBuilder<PagedRequest> {
    protected PagedRequest(Owner client) {
        super(client);
    }

    @Override
    protected PagedRequest self() {
        return this;
    }
}
