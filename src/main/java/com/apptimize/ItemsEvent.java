/*
 * Config subtype that snapshots a page number, a set of ids and a list of conditions from a page
 * builder, then writes them to JSON. Conditions go into an array under a key derived once in the
 * static block, and that array is written only when at least one condition qualifies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ItemsEvent extends Config {
    private static final String arrayKey;
    private final int count;
    private final Set<Long> ids;
    private final List<Condition> items;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        arrayKey = new String(chars).intern();
    }

    public static PageBuilder<?> create() {
        return new PagedRequest(Owner.ITEMS);
    }

    protected ItemsEvent(PageBuilder<?> pageBuilder) {
        super(pageBuilder);
        this.count = pageBuilder.getPage();
        // The ids are copied into a new set, which drops duplicates, and wrapped read-only; the
        // entries list is also copied, so later changes to the builder do not reach this event.
        this.ids = Collections.unmodifiableSet(new HashSet<>(pageBuilder.getIds()));
        this.items = new ArrayList<>(pageBuilder.getEntries());
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("", this.count);
        json.put("", new JSONArray(this.ids));
        JSONArray conditions = new JSONArray();
        for (Condition condition : this.items) {
            // Only conditions with both times set are written
            if (condition.getStartTime() != -1L && condition.getEndTime() != -1L) {
                conditions.put(condition.toJson());
            }
        }
        // If the list is empty or no condition has both times set, the key is left out entirely
        // rather than written as an empty array.
        if (conditions.length() > 0) {
            json.put(arrayKey, conditions);
        }
    }
}
