/*
 * Holds the fields shared by every fluent request builder: a client fixed at construction, plus a
 * name, limit, offset, count, time window and parameter map. Each setter stores one value and
 * returns self(), so chained calls keep the concrete subclass type until build() turns the builder
 * into the product E. Numeric fields stay 0 until their setter is called.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

/**
 * T is the concrete builder that every setter returns, and E is the product that build() creates.
 */
public abstract class BaseBuilder<T extends BaseBuilder<T, E>, E extends Parameterized> implements Serializable {
    private static final long serialVersionUID = 0;

    /**
     * Final and set only by the constructor, so no setter can change which client the builder
     * belongs to.
     */
    private final Owner client;

    private String name;
    private long limit;
    private long offset;
    private long count;
    private long startTime;
    private long endTime;
    /**
     * Stored by reference, so changes the caller makes to the map after setParams are seen by
     * getParams.
     */
    private Map<String, Object> params;

    public BaseBuilder(Owner client) {
        this.client = client;
    }

    /**
     * Subclasses return this, which lets setters declared here return the subclass type without a
     * cast.
     */
    protected abstract T self();

    public Owner getClient() {
        return client;
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setLimit(long limit) {
        this.limit = limit;
        return self();
    }

    public T setOffset(long offset) {
        this.offset = offset;
        return self();
    }

    public T setCount(long count) {
        this.count = count;
        return self();
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime) {
        this.endTime = endTime;
        return self();
    }

    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public abstract E build();

    public long getCount() {
        return count;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * These getters are package-private, so only code in this package can read the name, limit,
     * offset and end time.
     */
    String getName() {
        return name;
    }

    long getLimit() {
        return limit;
    }

    long getOffset() {
        return offset;
    }

    long getEndTime() {
        return endTime;
    }
}
