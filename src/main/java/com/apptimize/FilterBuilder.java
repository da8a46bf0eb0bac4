/*
 * Adds a set of ids and a list of Condition entries to the shared builder, and build() creates a
 * FilterResult from the builder. The ids and entries are stored by reference, as given.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FilterBuilder<T extends FilterBuilder<T>> extends
        BaseBuilder<T, FilterResult> {
    private Set<Long> ids;
    private List<Condition> entries;

    public FilterBuilder(Owner client) {
        super(client);
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setEntries(List<Condition> entries) {
        this.entries = entries;
        return self();
    }

    // The parameters are accepted but not stored.
    public T withParams(Map<String, Object> params) {
        return self();
    }

    @Override
    public FilterResult build() {
        return new FilterResult(this);
    }

    Set<Long> getIds() {
        return ids;
    }

    List<Condition> getEntries() {
        return entries;
    }
}
