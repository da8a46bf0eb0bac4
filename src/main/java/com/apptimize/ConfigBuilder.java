/*
 * Extends the shared builder with a key, a Config and an attribute map, and build() passes the
 * builder itself to a new ConfigResult. Setters chain through self() like the inherited ones.
 */
package com.apptimize;

import java.util.Map;

public abstract class ConfigBuilder<T extends ConfigBuilder<T>> extends BaseBuilder<T, ConfigResult> {
    private String key;
    private Config config;
    private Map<String, Object> attributes;

    public ConfigBuilder(Owner client) {
        super(client);
    }

    public T setKey(String key) {
        this.key = key;
        return self();
    }

    public T setConfig(Config config) {
        this.config = config;
        return self();
    }

    public T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    @Override
    public ConfigResult build() {
        // The result receives this builder, so every value set before this call is reachable
        // through the package-private getters.
        return new ConfigResult(this);
    }

    String getKey() {
        return key;
    }

    Config getConfig() {
        return config;
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }
}
