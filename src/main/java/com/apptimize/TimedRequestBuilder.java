/*
 * Adds a timeout and a retry-policy Condition to the shared builder, and build() passes the
 * builder to a new Request.
 */
package com.apptimize;

public abstract class TimedRequestBuilder<T extends TimedRequestBuilder<T>> extends BaseBuilder<T, Request> {
    private long timeout;
    private Condition retryPolicy;

    public TimedRequestBuilder(Owner client) {
        super(client);
    }

    /**
     * The timeout defaults to 0 when never set; this builder does not fix its unit.
     */
    public T setTimeout(long timeout) {
        this.timeout = timeout;
        return self();
    }

    public T setRetryPolicy(Condition retryPolicy) {
        this.retryPolicy = retryPolicy;
        return self();
    }

    @Override
    public Request build() {
        return new Request(this);
    }

    long getTimeout() {
        return timeout;
    }

    Condition getRetryPolicy() {
        return retryPolicy;
    }
}
