/*
 * Builds a tracked bucket from a LabelBuilder's label. create starts a LabelRequest under
 * Owner.LABEL, and writeFields writes the label under "label".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A bucket of tracked data with a label.
class LabelResult extends Config {
    private final String label;

    public static LabelBuilder<?> create() {
        return new LabelRequest(Owner.LABEL);
    }

    LabelResult(LabelBuilder<?> builder) {
        super(builder);
        this.label = builder.getLabel();
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // JSONObject.put with a null value removes the key, so a null label leaves it out.
        json.put("label", label);
    }
}
