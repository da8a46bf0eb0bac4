/*
 * build passes the builder itself to the CounterEvent constructor. The three counts are exposed
 * through package getters and start at zero.
 */
package com.apptimize;

/**
 * Builds a {@link CounterEvent} from its three counts.
 */
abstract class BaseValueRequest<T extends BaseValueRequest<T>> extends BaseBuilder<T, CounterEvent> {
    private long firstCount;
    private long secondCount;
    private long thirdCount;

    BaseValueRequest(Owner client) {
        super(client);
    }

    @Override
    public CounterEvent build() {
        return new CounterEvent(this);
    }

    long getFirstCount() {
        return firstCount;
    }

    long getSecondCount() {
        return secondCount;
    }

    long getThirdCount() {
        return thirdCount;
    }
}
