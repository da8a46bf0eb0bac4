/*
 * Config subtype that copies three counts from a value request at construction and writes them to
 * JSON in writeFields, while writeExtras adds nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CounterEvent extends Config {
    private long firstCount;
    private long secondCount;
    private long thirdCount;

    /**
     * Starts a request owned by COUNTERS; the constructor later reads the three counts from a
     * request of this kind.
     */
    public static BaseValueRequest<?> create() {
        return new ValueRequest(Owner.COUNTERS);
    }

    protected CounterEvent(BaseValueRequest<?> requestBuilder) {
        super(requestBuilder);
        this.firstCount = requestBuilder.getFirstCount();
        this.secondCount = requestBuilder.getSecondCount();
        this.thirdCount = requestBuilder.getThirdCount();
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
