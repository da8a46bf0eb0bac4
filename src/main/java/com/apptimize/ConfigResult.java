/*
 * A tracked-data bucket built by a ConfigBuilder. writeFields puts the builder's key under "name",
 * the other bucket's key under "config" and the attributes as a JSON object, leaving the last two
 * out when they are null.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// A bucket of tracked data that names a key, another bucket and some attributes.
class ConfigResult extends Config {
    /**
     * This field is separate from Config's key: toJson writes the builder's name under "key" and
     * this value under "name", so the two can differ.
     */
    private final String key;
    private final Config config;
    private final Map<String, Object> attributes;

    public static ConfigBuilder<?> create() {
        // Every builder made here starts with Owner.CONFIG.
        return new Builder(Owner.CONFIG);
    }

    ConfigResult(ConfigBuilder<?> builder) {
        super(builder);
        this.key = builder.getKey();
        this.config = builder.getConfig();
        this.attributes = builder.getAttributes();
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("name", key);
        if (config != null) {
            json.put("config", config.getKey());
        }
        if (attributes != null) {
            json.put("attributes", JsonUtils.fromMap(attributes));
        }
    }

    private static class Builder extends ConfigBuilder<Builder> {
        Builder(Owner client) {
            super(client);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
