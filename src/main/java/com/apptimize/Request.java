/*
 * A Config holding a timeout and an optional retry Condition, both taken from a
 * TimedRequestBuilder. writeFields always writes "timeout". It writes "retryPolicy", as the
 * condition's JSON, only when one was set.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A bucket of tracked data for a timed request: its timeout and its retry condition.
class Request extends Config {
    private final long timeout;
    private final Condition retryPolicy;

    /**
     * Returns a builder owned by Owner.REQUEST.
     */
    public static TimedRequestBuilder<?> create() {
        return new RequestImpl(Owner.REQUEST);
    }

    Request(TimedRequestBuilder<?> builder) {
        super(builder);
        this.timeout = builder.getTimeout();
        this.retryPolicy = builder.getRetryPolicy();
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("timeout", timeout);
        if (retryPolicy != null) {
            json.put("retryPolicy", retryPolicy.toJson());
        }
    }
}
