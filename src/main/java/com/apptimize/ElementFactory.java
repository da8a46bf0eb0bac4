/*
 * Wraps a view class, an index key and an index in a view info map, then in an attribute map.
 */
package com.apptimize;

/**
 * Makes the element that identifies a view of a class, at an index under its parent.
 */
final class ElementFactory {
    static AttributeMap create(Class<?> viewClass, String indexKey, Integer index) {
        return new AttributeMap(new ViewInfoMap(viewClass, index, indexKey));
    }
}
