/*
 * Holds two maps keyed by metric ID, one with an assignment time and one with a first-seen
 * timestamp, and converts both to and from JSON whose object keys are decimal ID strings.
 * updateAssignments rebuilds both maps from the current set of IDs, and recordFirstSeen adds a
 * first-seen time once per ID. Every instance method is synchronized on the store, so updates and
 * reads from different threads do not interleave.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LongMapStore {

    /**
     * Always an unmodifiable map that is replaced whole and never changed in place, which lets
     * getAssignments hand out the field itself.
     */
    private Map<Long, Long> assignments;
    /**
     * Mutable; recordFirstSeen changes it in place and updateAssignments replaces it.
     */
    private Map<Long, Long> firstSeen;
    private static final String[] strings;

    // keys and messages are stored masked and unmasked once at class load
    static {
        String[] encoded = { "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            strings[i] = new String(chars).intern();
        }
    }

    LongMapStore() {
        assignments = Collections.emptyMap();
        firstSeen = new HashMap<Long, Long>();
    }

    private LongMapStore(Map<Long, Long> assignments, Map<Long, Long> firstSeen) {
        // Both inputs are copied, so later changes to the caller's maps do not reach the store.
        this.assignments = Collections.unmodifiableMap(new HashMap<Long, Long>(assignments));
        this.firstSeen = new HashMap<Long, Long>(firstSeen);
    }

    static LongMapStore fromJson(JSONObject json) throws JSONException {
        Map<Long, Long> assignmentMap = parseLongMap(strings[1], json);

        Map<Long, Long> firstSeenMap = parseLongMap(strings[2], json);

        return new LongMapStore(assignmentMap, firstSeenMap);
    }

    /**
     * JSON object keys are strings, so each is parsed to a long; key "42" becomes 42L, and a key
     * such as "x" fails with a JSONException whose message ends with that key.
     */
    private static Map<Long, Long> parseLongMap(String key, JSONObject json) throws JSONException {
        Map<String, Long> stringMap = JsonUtils.optTypedMap(key, json, Long.class);
        Map<Long, Long> longMap = new HashMap();
        for (Map.Entry<String, Long> entry : stringMap.entrySet()) {
            String stringKey = entry.getKey();
            try {
                longMap.put(Long.parseLong(stringKey), entry.getValue());
            } catch (NumberFormatException ignore) {
                throw new JSONException(strings[0] + stringKey);
            }
        }
        return longMap;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(strings[4], mapToJson(assignments));
        json.put(strings[3], mapToJson(firstSeen));
        return json;
    }

    /**
     * Keys become decimal strings through String.valueOf, so 42L is written as "42", the form
     * parseLongMap reads back.
     */
    private synchronized JSONObject mapToJson(Map<Long, Long> longMap) {
        Map<String, Long> stringMap = new HashMap();
        for (Map.Entry<Long, Long> entry : longMap.entrySet()) {
            stringMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return new JSONObject(stringMap);
    }

    /**
     * IDs already assigned keep their old time, new IDs get assignmentTime, and IDs missing from
     * the set lose both entries. Given assignments {1:100}, IDs {1,2} and time 200, the result is
     * {1:100, 2:200}, and a first-seen entry for ID 3 is dropped. A null set clears both maps.
     */
    synchronized boolean updateAssignments(Set<Long> metricIds, long assignmentTime) {
        Map<Long, Long> newAssignments = new HashMap();
        Map<Long, Long> newFirstSeen = new HashMap();
        if (metricIds != null) {
            for (Long metricId : metricIds) {
                newAssignments.put(metricId, assignments.containsKey(metricId) ? assignments.get(metricId) : Long.valueOf(assignmentTime));
                if (firstSeen.containsKey(metricId)) {
                    newFirstSeen.put(metricId, firstSeen.get(metricId));
                }
            }
        }

        boolean updated = false;

        // The result is true only if at least one map actually differs.
        if (!assignments.equals(newAssignments)) {
            assignments = Collections.unmodifiableMap(newAssignments);
            updated = true;
        }

        if (!firstSeen.equals(newFirstSeen)) {
            firstSeen = newFirstSeen;
            updated = true;
        }

        return updated;
    }

    /**
     * The first timestamp stays; later calls for the same ID change nothing and return false.
     */
    synchronized boolean recordFirstSeen(long metricId, long assignment, long timestamp) {
        if (!firstSeen.containsKey(metricId)) {
            firstSeen.put(metricId, timestamp);
            return true;
        }
        return false;
    }

    synchronized boolean hasFirstSeen(long metricId) {
        return firstSeen.containsKey(metricId);
    }

    synchronized Map<Long, Long> getAssignments() {
        return assignments;
    }

    /**
     * A read-only view of the live map: later recordFirstSeen calls show through it, but after
     * updateAssignments replaces the map, the view still shows the old one.
     */
    synchronized Map<Long, Long> getFirstSeen() {
        return Collections.unmodifiableMap(firstSeen);
    }
}
