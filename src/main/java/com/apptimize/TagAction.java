/*
 * Action wrapping one Tag: when actions gather tags it adds that tag to the caller's list, and
 * when serialized it writes the tag's entries under the entries key.
 */
package com.apptimize;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

// An action that carries a tag (a group of visual changes).
class TagAction extends JsonAction {
    private final Tag tag;

    TagAction(Tag tag, Header header, Meta meta) {
        super(header, meta);
        this.tag = tag;
    }

    Tag getTagGroup() {
        return tag;
    }

    @Override
    public void addTags(List<Tag> result) {
        // Appends without checking for duplicates; the list belongs to the caller.
        result.add(tag);
    }

    @Override
    public String getType() {
        return "tag";
    }

    @Override
    @SneakyThrows
    protected void writeJson(JSONObject json) {
        json.put(Tag.ENTRIES, tag.toJsonArray());
    }
}
