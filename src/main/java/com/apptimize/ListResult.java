/*
 * A config bucket that takes its items from the builder at construction and writes them as a JSON
 * array under "items".
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A bucket of tracked data that lists some elements.
class ListResult extends Config {
    private final List<Element> items;

    public static ListRequestBuilder<?> create() {
        return new ListRequest(Owner.LIST);
    }

    ListResult(ListRequestBuilder<?> builder) {
        super(builder);
        this.items = builder.getItems();
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // JSONArray wraps each item the way org.json wraps values; an empty list writes [].
        json.put("items", new JSONArray(items));
    }
}
