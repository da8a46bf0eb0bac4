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

    static long _access$2000(BaseValueRequest builder) {
        return builder.firstCount;
    }

    static long _access$2100(BaseValueRequest builder) {
        return builder.secondCount;
    }

    static long _access$2200(BaseValueRequest builder) {
        return builder.thirdCount;
    }
}
