/*
 * A predicate on an attribute's scope and key, the argument of AttributeStore.getFiltered.
 */
package com.apptimize;

/**
 * Chooses which attributes to hand out.
 */
public interface AttributeFilter {
    boolean accept(AttributeScope scope, String key);
}
