package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseBuilder<T extends BaseBuilder<T, E>, E extends Parameterized> implements Serializable {
    private static final long serialVersionUID = 0;

    private final Owner client;

    private String name;
    private long limit;
    private long offset;
    private long count;
    private long startTime;
    private long endTime;
    private Map<String, Object> params;

    public BaseBuilder(Owner client) {
        this.client = client;
    }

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

    static Owner _access$000(BaseBuilder builder) {
        return builder.client;
    }

    static String _access$100(BaseBuilder builder) {
        return builder.name;
    }

    static long _access$200(BaseBuilder builder) {
        return builder.limit;
    }

    static long _access$300(BaseBuilder builder) {
        return builder.offset;
    }

    static long _access$400(BaseBuilder builder) {
        return builder.count;
    }

    static long _access$500(BaseBuilder builder) {
        return builder.startTime;
    }

    static long _access$600(BaseBuilder builder) {
        return builder.endTime;
    }

    static Map _access$700(BaseBuilder builder) {
        return builder.params;
    }
}
