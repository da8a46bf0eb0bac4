/*
 * Holds a named, optionally timestamped batch of actions together with a header and a details
 * section, and converts it to and from JSON. fromJson builds the header and details from the same
 * object, substitutes a fixed name when none is given, and treats a missing timestamp as null. It
 * then parses actions from two arrays into one list and passes everything to the constructor. The
 * constructor stamps each tag entry of a TagAction with the batch timestamp. toJson writes the
 * parts back, leaving out a default name, a null timestamp and an empty action list. Condition
 * accessors and a visitor hook let the condition and node code walk the batch.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionBatch implements ConditionArraySource, ItemListSource, Node {
    private static final String[] keys;
    private Header header;
    private Meta details;
    private String name;
    private Long timestamp;
    private List<? extends JsonAction> items;

    /**
     * The list is stored as passed in, with no copy made. Every entry in the tag group of every
     * TagAction then gets the batch timestamp, so those entries carry the batch time even when it
     * is null.
     */
    public ActionBatch(Header header, Meta details, String name, Long timestamp, List<? extends JsonAction> actions) {
        int flag = JsonAction.controlFlag;
        this.header = header;
        this.details = details;
        this.name = name;
        this.timestamp = timestamp;
        this.items = actions;
        for (JsonAction action : actions) {
            if (action instanceof TagAction) {
                Iterator<?> it = ((TagAction) action).getTagGroup().entries.iterator();
                while (it.hasNext()) {
                    ((TagEntry) it.next()).setTimestamp(timestamp);
                    if (flag != 0) {
                        break;
                    }
                }
            }
            if (flag != 0) {
                return;
            }
        }
    }

    public static ActionBatch fromJson(JSONObject o, ServiceLocator p) throws JSONException {
        Header header = Header.fromJson(o, p);
        Meta details = Meta.fromJson(o, p);
        // A name that is absent or empty is replaced by the fixed default name held in keys[6].
        String name = o.optString(keys[4]);
        if (name == null || "".equals(name)) {
            name = keys[6];
        }
        // -1 marks an absent timestamp. A missing key yields -1, which becomes null, so a stored
        // value of exactly -1 is also read as absent.
        Long timestamp = Long.valueOf(o.optLong(keys[5], -1L));
        if (timestamp.longValue() == -1) {
            timestamp = null;
        }
        List<JsonAction> items = new ArrayList<>();
        // Actions from the array under keys[8] come first and those under keys[7] follow, so the
        // list order follows this call order.
        addItems(items, o, keys[8], p);
        addItems(items, o, keys[7], p);
        return new ActionBatch(header, details, name, timestamp, items);
    }

    /**
     * Appends the elements of the array under the key, each parsed by JsonAction.parse, in array
     * order. A missing key or a non-array value adds nothing, and an element that is not an object
     * makes getJSONObject throw JSONException.
     */
    private static void addItems(List<JsonAction> items, JSONObject o, String key, ServiceLocator p) throws JSONException {
        int flag = JsonAction.controlFlag;
        JSONArray jsonActions = o.optJSONArray(key);
        if (jsonActions != null) {
            int i = 0;
            while (i != jsonActions.length()) {
                items.add(JsonAction.parse(jsonActions.getJSONObject(i), p));
                i++;
                if (flag != 0) {
                    return;
                }
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        int flag = JsonAction.controlFlag;
        JSONObject o = new JSONObject();
        this.header.writeTo(o);
        this.details.writeTo(o);
        // The name is written only when it differs from keys[1].
        if (!this.name.equals(keys[1])) {
            o.put(keys[2], this.name);
        }
        if (this.timestamp != null) {
            o.put(keys[0], this.timestamp.longValue());
        }
        // An empty batch produces no action array key at all, rather than an empty array.
        if (!this.items.isEmpty()) {
            JSONArray jsonActions = new JSONArray();
            Iterator<? extends JsonAction> it = this.items.iterator();
            while (it.hasNext()) {
                jsonActions.put(it.next().toJson());
                if (flag != 0) {
                    break;
                }
            }
            o.put(keys[3], jsonActions);
            return o;
        }
        return o;
    }

    @Override // com.apptimize.ItemListSource
    public List<Condition> getPrimaryItems() {
        // Primary items are the header's conditions, and secondary items are the details'
        // conditions.
        return this.header.getConditions();
    }

    @Override // com.apptimize.ItemListSource
    public List<Condition> getSecondaryItems() {
        return this.details.getConditions();
    }

    public List<? extends JsonAction> getItems() {
        return this.items;
    }

    public String getName() {
        return this.name;
    }

    @Override // com.apptimize.Node
    public Long getTimestamp() {
        return this.timestamp;
    }

    @Override // com.apptimize.ConditionArraySource
    public JSONArray toHeaderArray(EvaluationContext evaluationContext) {
        // Keeps the primary conditions that match the context and turns them into a JSON array for
        // that context.
        return Condition.toJsonArrayFor(Condition.filterMatching(getPrimaryItems(), evaluationContext), evaluationContext);
    }

    @Override // com.apptimize.ConditionArraySource
    public JSONArray toDetailArray(EvaluationContext evaluationContext) {
        // Keeps the primary conditions that do not match the context and turns them into a JSON
        // array.
        return Condition.toJsonArrayFor(Condition.filterNotMatching(getPrimaryItems(), evaluationContext), evaluationContext);
    }

    @Override // com.apptimize.Node
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override // com.apptimize.Node
    public List<Node> getItemList() {
        // The result is a new list wrapped as read-only, so callers cannot change the batch's own
        // list through it, though the action objects themselves are shared.
        return Collections.unmodifiableList(new ArrayList(getItems()));
    }

    static {
        // Decodes the obfuscated JSON keys.
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        // Each character is XORed with one of five fixed values picked by its index modulo 5. The
        // strings are interned, and the keys array is indexed by position in the methods above.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 114;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 11;
                        break;
                    case 3:
                        key = 117;
                        break;
                    default:
                        key = 101;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        keys = decoded;
    }
}
