/*
 * toJson writes the key, then calls writeFields and then writeExtras. A subclass's fields follow
 * the key and its extras come last, and a field written under "key" would replace the bucket's
 * key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named bucket that tracked data is sent under. The plain buckets are the {@link EventCategory}
 * constants; the built ones ({@link ItemsEvent}, {@link CounterEvent}) add their own fields.
 */
public abstract class Config implements Parameterized {
    static int flag;
    static int stopFlag;

    private final String key;

    Config(String key) {
        this.key = key;
    }

    /**
     * Takes the bucket's key from the builder's name.
     */
    protected Config(BaseBuilder<?, ?> builder) {
        this(builder.getName());
    }

    public String getKey() {
        return key;
    }

    /**
     * For example, the key "purchase" gives "purchase.".
     */
    String getV3Prefix() {
        return key + ".";
    }

    // The bucket as it is sent: its key and its fields.
    @lombok.SneakyThrows(JSONException.class)
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("key", key);
        writeFields(json);
        writeExtras(json);
        return json;
    }

    protected abstract void writeFields(JSONObject json) throws JSONException;

    protected void writeExtras(JSONObject json) throws JSONException {
    }
}
