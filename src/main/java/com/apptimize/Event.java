/*
 * Groups settings into events and builds them from configuration. of(root, ids) collects the tags
 * that the chosen variants' actions add, and of(tags) turns each tag into one event whose settings
 * are named after the properties they set. flatten joins the events' settings in order, and toJson
 * renders a single event for logging.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** A group of settings applied together: a tag's visual changes, each a named value. */
class Event implements LoggedEvent {
    static int counter;

    private final List<Setting> settings;

    Event(List<Setting> settings) {
        this.settings = settings;
    }

    List<Setting> getSettings() {
        return settings;
    }

    /** For the debug log: each setting's value under its key. */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Setting setting : settings) {
            // JSONObject.wrap turns collections, maps and arrays into JSON forms and gives null
            // for values it cannot wrap, and putting null removes the key. A later setting with
            // the same key overwrites an earlier one.
            json.put(setting.getKey(), JSONObject.wrap(setting.getValue()));
        }
        return json;
    }

    /** The settings of all the events, in order. */
    static List<Setting> flatten(List<Event> events) {
        List<Setting> all = new ArrayList<>();
        for (Event event : events) {
            all.addAll(event.getSettings());
        }
        return all;
    }

    /** One event per tag: its entries as settings named by the property they set. */
    static List<Event> of(List<Tag> tags) {
        List<Event> events = new ArrayList<>();
        for (Tag tag : tags) {
            List<Setting> settings = new ArrayList<>();
            for (TagEntry entry : tag.entries) {
                // The entry's name serves as both the key and the name of the setting.
                settings.add(new NamedSetting<Object>(entry.getName(), entry.getName(), entry.getValue()));
            }
            events.add(new Event(settings));
        }
        return events;
    }

    /** The events of the tags that the configuration's variants carry: all, or those of the ids given. */
    static List<Event> of(ElementNode root, Set<Long> ids) {
        List<Tag> tags = new ArrayList<>();
        for (ObjectNode variant : root.getVariants()) {
            // Null ids means every variant; otherwise only the listed ids count, so an empty set
            // gives no events.
            if (ids != null && !ids.contains(variant.getId())) {
                continue;
            }
            for (ActionBatch batch : variant.getBatches()) {
                for (JsonAction action : batch.getItems()) {
                    // Each action appends its tags to the shared list, so the tags keep variant,
                    // batch and action order.
                    action.addTags(tags);
                }
            }
        }
        return of(tags);
    }
}
