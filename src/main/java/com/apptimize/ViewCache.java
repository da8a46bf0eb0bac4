/*
 * Two maps under one lock, from a key to its StyleListener and from a key to its element list.
 * With weak keys, both maps drop an entry once its key is otherwise unreachable. Collection
 * getters return copies, and removeView drops a key from both maps together.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * For each tracked key (an activity, an element, an object): its tree and its elements.
 */
class ViewCache<K> {
    private final Map<K, StyleListener> statuses;
    private final Map<K, List<AttributeMap>> views;

    ViewCache(boolean weakKeys) {
        // Both maps are of the same kind, so with weak keys an entry expires from both at once.
        statuses = weakKeys ? new WeakHashMap<K, StyleListener>() : new HashMap<K, StyleListener>();
        views = weakKeys ? new WeakHashMap<K, List<AttributeMap>>() : new HashMap<K, List<AttributeMap>>();
    }

    /**
     * Takes Object, so it can be called with any key; a key of another type finds nothing.
     */
    synchronized StyleListener find(Object key) {
        return statuses.get(key);
    }

    StyleListener getStatus(K key) {
        return find(key);
    }

    synchronized void putStatus(K key, StyleListener status) {
        statuses.put(key, status);
    }

    synchronized List<AttributeMap> getViews(K key) {
        return views.get(key);
    }

    synchronized void putViews(K key, List<AttributeMap> list) {
        views.put(key, list);
    }

    synchronized Collection<StyleListener> getAllStatuses() {
        return new ArrayList<>(statuses.values());
    }

    synchronized Set<K> getKeys() {
        // Keys come from statuses only, so a key that has views but no status is not listed.
        return new java.util.HashSet<>(statuses.keySet());
    }

    synchronized void removeView(K key) {
        statuses.remove(key);
        views.remove(key);
    }
}
