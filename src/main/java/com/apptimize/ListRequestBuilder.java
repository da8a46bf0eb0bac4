/*
 * Adds a list of Element items to the shared builder and builds a ListResult from the builder
 * itself.
 */
package com.apptimize;

import java.util.List;

public abstract class ListRequestBuilder<T extends ListRequestBuilder<T>> extends BaseBuilder<T, ListResult> {
    private List<Element> items;

    public ListRequestBuilder(Owner client) {
        super(client);
    }

    /**
     * Stored by reference, so changes the caller makes to the list after this call are seen by
     * getItems.
     */
    public T setItems(List<Element> items) {
        this.items = items;
        return self();
    }

    @Override
    public ListResult build() {
        return new ListResult(this);
    }

    List<Element> getItems() {
        return items;
    }
}
