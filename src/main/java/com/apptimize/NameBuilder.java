/*
 * Adds a second name string, separate from the inherited name, to the shared builder; build()
 * creates a NameResult from this builder.
 */
package com.apptimize;

public abstract class NameBuilder<T extends NameBuilder<T>> extends BaseBuilder<T, NameResult> {
    private String name2;

    public NameBuilder(Owner client) {
        super(client);
    }

    public T setName2(String name2) {
        this.name2 = name2;
        return self();
    }

    @Override
    public NameResult build() {
        return new NameResult(this);
    }

    String getName2() {
        return name2;
    }
}
