/*
 * Rebuilds a ConfigSource from the id, active ids and user fields that ConfigSource.toJson writes.
 * The root is always null because it is not stored.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads a stored {@link ConfigSource} back from its JSON.
 */
final class ConfigParser {
    private ConfigParser() {
    }

    static ConfigSource parse(JSONObject json) {
        Set<Long> active = new HashSet<>();
        JSONArray ids = json.optJSONArray(ConfigSource.ACTIVE);
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                // optLong gives 0 for an entry that is not a number.
                active.add(ids.optLong(i));
            }
        }
        // An absent id stays null rather than becoming 0; a missing user reads as 0.
        Long id = json.has(ConfigSource.ID) ? json.optLong(ConfigSource.ID) : null;
        return new ConfigSource(id, null, active, json.optLong(ConfigSource.USER));
    }
}
