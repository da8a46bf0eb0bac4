/*
 * Adds a single label string to the shared builder; build() creates a LabelResult from this
 * builder.
 */
package com.apptimize;

public abstract class LabelBuilder<T extends LabelBuilder<T>> extends BaseBuilder<T, LabelResult> {
    private String label;

    public LabelBuilder(Owner client) {
        super(client);
    }

    public T setLabel(String label) {
        this.label = label;
        return self();
    }

    @Override
    public LabelResult build() {
        return new LabelResult(this);
    }

    String getLabel() {
        return label;
    }
}
