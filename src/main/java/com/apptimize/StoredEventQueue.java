/*
 * Queues SDK events as maps in the storage-backed item list and persists that list through the
 * task factory. Each record is stamped with its type, time, user id and device id as it is added.
 * Until resume() runs, records only collect in memory; after that, each change requests a save.
 * Sent events leave the list only on a 2xx response, and after shutdown() new records are dropped.
 */
package com.apptimize;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The queue of events waiting to be sent, kept in the storage. Each tracked event also goes into the
 * user's history.
 */
class StoredEventQueue extends ArrayStore implements EventQueue {
    static final String TAG = StoredEventQueue.class.getSimpleName();

    /**
     * Receives only the name of each logged event, not its category or data.
     */
    private final UserStore history;
    private final TaskFactory tasks;
    /**
     * Stamped onto each record as it is added, so a change affects only later records.
     */
    private String userId;
    private String deviceId;
    private boolean started;
    /**
     * False until resume(); while false, adds are kept in memory without a save.
     */
    private boolean resumed;
    /**
     * Once shutdown() sets it, add drops every new record.
     */
    private boolean shutdown;

    StoredEventQueue(ComponentHolder storage, DataStore attributes, UserStore history, Object shared,
                     ServiceLocator context, TaskFactory tasks, TaskQueue queue) {
        super(storage);
        this.history = history;
        this.tasks = tasks;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    synchronized void start() {
        if (!started) {
            started = true;
            // Loads the stored items once; later calls do nothing.
            load();
        }
    }

    // What was logged while the SDK was starting is written out once it has started.
    void resume() {
        synchronized (this) {
            resumed = true;
        }
        // One save writes out everything collected while not resumed; it is requested outside the
        // lock.
        tasks.save(this);
    }

    private void add(String type, Map<String, Object> record) {
        synchronized (this) {
            if (shutdown) {
                return;
            }
            // The stamps overwrite any "type", "time", "user" or "device" entry the caller put in
            // the record.
            record.put("type", type);
            record.put("time", System.currentTimeMillis());
            record.put("user", userId);
            record.put("device", deviceId);
            items.add(record);
            if (!resumed) {
                return;
            }
        }
        // The save is requested only after the lock is released.
        tasks.save(this);
    }

    private static Map<String, Object> record(String key, Object value) {
        Map<String, Object> record = new HashMap<>();
        record.put(key, value);
        return record;
    }

    // The enrolled experiments and their conditions, as of the given config version (-1: none).
    private void addEnrollment(String type, int version, Set<Long> enrolledIds, List<Condition> conditions) {
        // The version goes in as the page: -1 for a plain enrollment log, the config version for
        // an update.
        ItemsEvent event = ItemsEvent.create().setName(type).setPage(version).setIds(enrolledIds)
                .setEntries(conditions).build();
        add(type, record("items", event.toJson()));
    }

    @Override
    public void logEnrollments(Set<Long> enrolledIds, List<Condition> conditions) {
        addEnrollment("enrollment", -1, enrolledIds, conditions);
    }

    @Override
    public void logExperimentUpdate(int version, Set<Long> enrolledIds, List<Condition> conditions) {
        addEnrollment("update", version, enrolledIds, conditions);
    }

    @Override
    public void logParticipation(Condition condition) {
        add("participation", record("condition", condition.toJson()));
    }

    @Override
    public void logEvent(String name, Config category, Map<String, Object> data) {
        Map<String, Object> record = record("name", name);
        record.put("category", category.getKey());
        record.put("data", new JSONObject(data));
        add("event", record);
        // Only the name goes into the user's history, after the full record is queued.
        history.add(record("name", name));
    }

    @Override
    public void logCustomEvent(String name, Map<String, Object> data) {
        // Custom events are logged under the CUSTOM category with the same record shape.
        logEvent(name, EventCategory.CUSTOM, data);
    }

    @Override
    public void addEvents(List<AttributeMap> events) {
        for (AttributeMap event : events) {
            add("attributes", record("attributes", event.toJson()));
        }
    }

    @Override
    public void removeEvents(List<AttributeMap> events) {
        synchronized (this) {
            for (AttributeMap event : events) {
                String json = event.toJson().toString();
                // Walks from the end so removing an item does not skip the next one; every stored
                // record whose attributes print the same JSON is removed, duplicates included.
                for (int i = items.size() - 1; i >= 0; i--) {
                    Object stored = items.get(i).get("attributes");
                    if (stored != null && json.equals(stored.toString())) {
                        items.remove(i);
                    }
                }
            }
        }
        tasks.save(this);
    }

    @Override
    public synchronized boolean hasPendingEvents() {
        return !items.isEmpty();
    }

    @Override
    public synchronized List<Map<String, Object>> getPendingEvents() {
        // A copy, so callers can iterate it while new events are added.
        return new ArrayList<>(items);
    }

    // Sent events leave the queue once the server took them.
    @Override
    public void onEventsSent(List<Map<String, Object>> sent, HttpURLConnection connection) {
        try {
            int code = connection.getResponseCode();
            // Only a 2xx status goes on: 204 removes the batch, while 500 or 302 keeps it for the
            // next send.
            if (code < 200 || code >= 300) {
                return;
            }
        } catch (IOException e) {
            // A failure to read the response is logged and the batch stays queued.
            Logger.error(TAG, e.toString());
            return;
        }
        synchronized (this) {
            // Removes by map equality, so events queued after the batch was taken stay in the
            // list.
            items.removeAll(sent);
        }
        tasks.save(this);
    }

    @Override
    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public synchronized void shutdown() {
        // The flag is set and the save done under the lock, so no add can slip in between.
        shutdown = true;
        save();
    }
}
