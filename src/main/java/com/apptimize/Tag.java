/*
 * Parses a tag from a JSON object whose entries array holds one object per TagEntry, and writes it
 * back out as that array. parseAll reads a whole array of tags, keeping their order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A group of visual changes (its entries).
class Tag {
    static final String ENTRIES = "entries";
    final List<TagEntry> entries;

    Tag(List<TagEntry> entries) {
        this.entries = entries;
    }

    static Tag fromJson(JSONObject json) throws JSONException {
        List<TagEntry> entries = new ArrayList<>();
        // getJSONArray throws JSONException when the entries key is missing or is not an array, so
        // one bad tag stops the whole parseAll.
        JSONArray array = json.getJSONArray(ENTRIES);
        for (int i = 0; i < array.length(); i++) {
            entries.add(new TagEntry(array.getJSONObject(i)));
        }
        return new Tag(entries);
    }

    static List<Tag> parseAll(JSONArray array) throws JSONException {
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            tags.add(fromJson(array.getJSONObject(i)));
        }
        return tags;
    }

    JSONArray toJsonArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (TagEntry entry : entries) {
            // Writes each entry in list order, using what TagEntry.toJson emits for it.
            array.put(entry.toJson());
        }
        return array;
    }
}
