/*
 * A Config carrying a start and an end, read from a RangeBuilder at construction. writeFields adds
 * them as the JSON fields "start" and "end". create returns a private self-typed builder owned by
 * Owner.RANGE.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A bucket of tracked data for a range (start to end).
class RangeResult extends Config {
    private final long start;
    private final long end;

    public static RangeBuilder<?> create() {
        return new Builder(Owner.RANGE);
    }

    RangeResult(RangeBuilder<?> builder) {
        super(builder);
        this.start = builder.getStart();
        this.end = builder.getEnd();
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("start", start);
        json.put("end", end);
    }

    private static class Builder extends RangeBuilder<Builder> {
        Builder(Owner client) {
            super(client);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
