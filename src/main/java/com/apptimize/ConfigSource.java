/*
 * An immutable value. The with methods return new instances that differ in one part. The active
 * ids are copied in and copied out, so neither the caller's set nor a returned set can change an
 * instance. toJson writes the id, the active ids and the user, which ConfigParser reads back.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The experiment state that is kept: the config's id and root, the experiments a user was enrolled in
 * by hand, and when the user state was last written. Only the root is not stored (it is fetched anew).
 */
class ConfigSource {
    static final String ID = "id";
    static final String ACTIVE = "active";
    static final String USER = "user";

    private final Long id;
    private final ElementBase root;
    private final Set<Long> activeExperimentIds;
    private final long user;

    ConfigSource(Long id, ElementBase root, Set<Long> activeExperimentIds, long user) {
        this.id = id;
        this.root = root;
        // Copies first and then wraps, so later changes to the argument set cannot reach this
        // instance.
        this.activeExperimentIds = Collections.unmodifiableSet(new HashSet<>(activeExperimentIds));
        this.user = user;
    }

    Long getId() {
        return id;
    }

    ElementBase getRoot() {
        return root;
    }

    Set<Long> getActiveExperimentIds() {
        // Hands out a mutable copy; changing it does not change this instance.
        return new HashSet<>(activeExperimentIds);
    }

    ConfigSource withActiveExperimentIds(Set<Long> ids) {
        return new ConfigSource(id, root, ids, user);
    }

    ConfigSource withUser(long user) {
        return new ConfigSource(id, root, activeExperimentIds, user);
    }

    ConfigSource withRoot(ElementBase root) {
        return new ConfigSource(id, root, activeExperimentIds, user);
    }

    @lombok.SneakyThrows(JSONException.class)
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        // With org.json, putting a null value removes the key, so a null id writes no "id" entry
        // and parses back as null.
        json.put(ID, id);
        json.put(ACTIVE, new JSONArray(activeExperimentIds));
        json.put(USER, user);
        return json;
    }
}
