/*
 * Adds a page number, a set of ids and a list of Condition entries to the shared builder. build()
 * creates an ItemsEvent from the builder itself. Setters chain through self().
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class PageBuilder<T extends PageBuilder<T>> extends BaseBuilder<T, ItemsEvent> {
    /**
     * Stays 0 until setPage is called; no range check is applied here.
     */
    private int page;
    private Set<Long> ids;
    private List<Condition> entries;

    public PageBuilder(Owner client) {
        super(client);
    }

    /**
     * Set the page number
     */
    public T setPage(int page) {
        this.page = page;
        return self();
    }

    /**
     * Kept separate from the inherited fields; null is stored as is.
     */
    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return  self();
    }

    public T setEntries(List<Condition> entries) {
        this.entries = entries;
        return self();
    }

    @Override
    public ItemsEvent build() {
        return new ItemsEvent(this);
    }

    int getPage() {
        return page;
    }

    Set<Long> getIds() {
        return ids;
    }

    List<Condition> getEntries() {
        return entries;
    }
}
