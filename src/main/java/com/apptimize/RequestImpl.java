package com.apptimize;

class RequestImpl extends BaseAction<RequestImpl> {
    protected RequestImpl(Owner client) {
        super(client);
    }

    @Override
    protected RequestImpl self() {
        return this;
    }
}
