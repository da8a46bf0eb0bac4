/*
 * Parses a configuration object into items: one object node per entry of the variants array, plus
 * a single SDK-parameters item when that object is present, together with the endpoints and the
 * version. The constructor runs a variant collector over all items and hands it the variants list,
 * so getVariants, getVariant, getRecords and the Event helpers read the list the collector filled.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The root of a parsed configuration: its version and endpoints, the experiments' variants and the SDK parameters it sets. */
class ElementNode implements Node, ElementBase {
    private final int version;
    private final List<String> endpoints;
    private final List<Node> items;
    /**
     * Filled only by the collector during construction.
     */
    private final List<ObjectNode> variants = new ArrayList<>();

    ElementNode(int version, List<String> endpoints, List<Node> items) {
        this.version = version;
        this.endpoints = endpoints;
        this.items = items;
        VariantCollector collector = new VariantCollector(this, variants);
        // Each item is visited once, in list order.
        for (Node item : items) {
            item.accept(collector);
        }
    }

    static ElementNode parse(JSONObject json, ServiceLocator context) throws ConfigException, JSONException {
        List<Node> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("variants");
        // A missing variants array yields no variant items rather than an error, but getJSONObject
        // still throws if an entry is not an object.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(ObjectNode.fromJson(array.getJSONObject(i), context));
        }
        JSONObject parameters = json.optJSONObject("sdkParameters");
        if (parameters != null) {
            Map<String, Object> values = new HashMap<>();
            for (java.util.Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, parameters.get(key));
            }
            // Added after all the variants, so it is always the last item.
            items.add(new SdkParameters(values));
        }
        List<String> endpoints = new ArrayList<>();
        JSONArray endpointArray = json.optJSONArray("endpoints");
        for (int i = 0; endpointArray != null && i < endpointArray.length(); i++) {
            endpoints.add(endpointArray.getString(i));
        }
        // optInt yields 0 when the version is missing or not numeric.
        return new ElementNode(json.optInt("version"), endpoints, items);
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public List<String> getEndpoints() {
        return endpoints;
    }

    List<ObjectNode> getVariants() {
        return variants;
    }

    ObjectNode getVariant(Long id) {
        for (ObjectNode variant : variants) {
            // A null id never matches, and when nothing matches the result is null.
            if (id != null && variant.getId() == id) {
                return variant;
            }
        }
        return null;
    }

    /** One record per variant: its id and the conditions of its action batches. */
    List<ElementVariation> getRecords() {
        // Records follow the order of the variants list, and a variant with no batches gets an
        // empty condition list.
        List<ElementVariation> records = new ArrayList<>();
        for (ObjectNode variant : variants) {
            List<Condition> conditions = new ArrayList<>();
            for (ActionBatch batch : variant.getBatches()) {
                // Only each batch's primary items count as conditions.
                conditions.addAll(batch.getPrimaryItems());
            }
            records.add(new ElementVariation(variant.getId(), conditions));
        }
        return records;
    }

    @Override
    public List<Node> getItemList() {
        return items;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }
}
