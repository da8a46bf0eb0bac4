/*
 * Defines the fixed event buckets as shared constants, each a Config named by its key. The private
 * constructor stops callers from making new buckets. A bucket's JSON carries only what Config
 * itself writes.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * The plain buckets an event is tracked under.
 */
public final class EventCategory extends Config {
    /**
     * Each constant is created once, when the class loads, so buckets can be compared by identity.
     */
    public static final EventCategory CUSTOM = new EventCategory("custom");
    public static final EventCategory INTERNAL = new EventCategory("internal");
    public static final EventCategory DIAGNOSTIC = new EventCategory("diagnostic");
    public static final EventCategory VIEW = new EventCategory("view");
    public static final EventCategory INTERACTION = new EventCategory("interaction");
    public static final EventCategory SETTINGS = new EventCategory("settings");

    private EventCategory(String key) {
        super(key);
    }

    @Override
    protected void writeFields(JSONObject json) {
        // a plain bucket has no fields of its own
    }
}
