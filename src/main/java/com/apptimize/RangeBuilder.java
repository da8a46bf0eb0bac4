/*
 * Adds a start and an end value, separate from the inherited startTime and endTime, and builds a
 * RangeResult from the builder.
 */
package com.apptimize;

public abstract class RangeBuilder<T extends RangeBuilder<T>> extends BaseBuilder<T, RangeResult> {
    private long start;
    private long end;

    public RangeBuilder(Owner client) {
        super(client);
    }

    /**
     * Start and end are stored independently and both default to 0; this builder does not enforce
     * any order between them.
     */
    public T setStart(long start) {
        this.start = start;
        return self();
    }

    public T setEnd(long end) {
        this.end = end;
        return self();
    }

    @Override
    public RangeResult build() {
        return new RangeResult(this);
    }

    long getStart() {
        return start;
    }

    long getEnd() {
        return end;
    }
}
