/*
 * A config bucket that carries a second name from its builder and writes it as "name2"; create
 * gives a builder tagged Owner.NAME.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A bucket of tracked data with a second name.
class NameResult extends Config {
    private final String name2;

    public static NameBuilder<?> create() {
        return new Builder(Owner.NAME);
    }

    NameResult(NameBuilder<?> builder) {
        super(builder);
        this.name2 = builder.getName2();
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // org.json's put with a null value removes the key, so a missing name2 is left out of the
        // JSON.
        json.put("name2", name2);
    }

    private static class Builder extends NameBuilder<Builder> {
        Builder(Owner client) {
            super(client);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
