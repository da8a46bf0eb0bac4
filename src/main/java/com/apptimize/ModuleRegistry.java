/*
 * Wraps each view property in a PropertyKey, named by the property or by a given name, and hands
 * it to one PropertyReader.
 */
package com.apptimize;

/**
 * Where the handler modules register view properties: each goes to the reader registered first.
 */
class ModuleRegistry {
    private PropertyReader reader;

    /**
     * This replaces any earlier reader; add needs a reader to be set first.
     */
    void register(PropertyReader reader) {
        this.reader = reader;
    }

    void add(String name, ViewProperty<?, ?> property) {
        reader.add(new PropertyKey<>(name, property));
    }

    void add(ViewProperty<?, ?> property) {
        add(property.name, property);
    }
}
