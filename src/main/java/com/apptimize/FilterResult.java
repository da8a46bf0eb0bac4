/*
 * Builds a tracked bucket from a FilterBuilder's ids and conditions. create starts a FilterRequest
 * under Owner.FILTER. writeFields always adds the ids and adds the conditions only when they
 * exist.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A bucket of tracked data that names some ids and conditions.
class FilterResult extends Config {
    private final Set<Long> ids;
    private final List<Condition> entries;

    public static FilterBuilder<?> create() {
        return new FilterRequest(Owner.FILTER);
    }

    FilterResult(FilterBuilder<?> builder) {
        super(builder);
        this.ids = builder.getIds();
        this.entries = builder.getEntries();
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("ids", new JSONArray(ids));
        // A null condition list leaves the "entries" key out.
        if (entries != null) {
            json.put("entries", Condition.toJsonArray(entries));
        }
    }
}
