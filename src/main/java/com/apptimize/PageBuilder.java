package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class PageBuilder<T extends PageBuilder<T>> extends BaseBuilder<T, ItemsEvent> {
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

    static int _access$1500(PageBuilder builder) {
        return builder.page;
    }

    static Set _access$1600(PageBuilder builder) {
        return builder.ids;
    }

    static List _access$1700(PageBuilder builder) {
        return builder.entries;
    }
}
