/*
 * Converter that returns each value unchanged in both directions and reports the same class as
 * both its input and output type.
 */
package com.apptimize;

public class IdentityCodec<T> implements Converter<T, T> {

    public static int controlFlag;

    private Class<T> type;

    /**
     * The constructor is private, so this factory is the way to build one; the class passed in is
     * what both type getters return.
     */
    public static <T> IdentityCodec<T> of(Class<T> type) {
        return new IdentityCodec<>(type);
    }

    private IdentityCodec(Class<T> type) {
        this.type = type;
    }

    @Override
    public T encode(T value) {
        return value;
    }

    @Override
    public T decode(T value) {
        return value;
    }

    @Override
    public Class<T> getInputType() {
        return this.type;
    }

    @Override
    public Class<T> getOutputType() {
        return this.type;
    }
}
