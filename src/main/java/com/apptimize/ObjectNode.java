/*
 * Built from one JSON object: the experiment and variant identity, a cycle, an optional
 * reevaluation time and the node's action batches. The batches are the node's items, so a tree
 * walk visits them below this node.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One variant of an experiment in the configuration tree, with the action batches it applies. */
class ObjectNode implements Node {
    private final long id;
    private final String experimentName;
    private final long variantId;
    private final String variantName;
    private final int variantIndex;
    private final int cycle;
    private final Long reevaluationTime;
    private final List<ActionBatch> batches;

    ObjectNode(long id, String experimentName, long variantId, String variantName, int variantIndex, int cycle,
               Long reevaluationTime, List<ActionBatch> batches) {
        this.id = id;
        this.experimentName = experimentName;
        this.variantId = variantId;
        this.variantName = variantName;
        this.variantIndex = variantIndex;
        this.cycle = cycle;
        this.reevaluationTime = reevaluationTime;
        this.batches = batches;
    }

    static ObjectNode fromJson(JSONObject json, ServiceLocator context) throws JSONException {
        List<ActionBatch> batches = new ArrayList<>();
        // A missing "batches", or one that is not an array, gives an empty list.
        JSONArray array = json.optJSONArray("batches");
        for (int i = 0; array != null && i < array.length(); i++) {
            batches.add(ActionBatch.fromJson(array.getJSONObject(i), context));
        }
        // id, experimentName, variantId and variantName are required and throw JSONException when
        // absent; variantIndex defaults to -1 and cycle to 1. Example:
        // {"id":5,"experimentName":"e","variantId":7,"variantName":"v"} gives index -1, cycle 1,
        // no reevaluation time and no batches.
        return new ObjectNode(json.getLong("id"), json.getString("experimentName"), json.getLong("variantId"),
                json.getString("variantName"), json.optInt("variantIndex", -1), json.optInt("cycle", 1),
                json.has("reevaluationTime") ? Long.valueOf(json.getLong("reevaluationTime")) : null, batches);
    }

    long getId() {
        return id;
    }

    String getExperimentName() {
        return experimentName;
    }

    long getVariantId() {
        return variantId;
    }

    String getVariantName() {
        return variantName;
    }

    int getVariantIndex() {
        return variantIndex;
    }

    int getCycle() {
        return cycle;
    }

    Long getReevaluationTime() {
        return reevaluationTime;
    }

    List<ActionBatch> getBatches() {
        return batches;
    }

    @Override
    public List<Node> getItemList() {
        // Returns a new list on each call, widened to Node; changing it leaves the batches
        // untouched.
        return new ArrayList<Node>(batches);
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Since the static type is ObjectNode, this calls visit(ObjectNode), so typed visitors see
        // the whole node.
        return visitor.visit(this);
    }
}
