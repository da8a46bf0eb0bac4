package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CounterEvent extends Config {
    private long firstCount;
    private long secondCount;
    private long thirdCount;

    public static BaseValueRequest<?> create() {
        return new ValueRequest(Owner.COUNTERS);
    }

    protected CounterEvent(BaseValueRequest<?> requestBuilder) {
        super(requestBuilder);
        this.firstCount = BaseValueRequest._access$2000(requestBuilder);
        this.secondCount = BaseValueRequest._access$2100(requestBuilder);
        this.thirdCount = BaseValueRequest._access$2200(requestBuilder);
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("", this.firstCount);
        json.put("", this.secondCount);
        json.put("", this.thirdCount);
    }

    @Override
    protected void writeExtras(JSONObject json) {
    }
}
