/*
 * Nodes are walked by accept; the default methods make a node a leaf with no timestamp unless it
 * overrides them.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * A node of a parsed configuration tree. A visitor's answer tells whether to go on into the node's items.
 */
interface Node {
    boolean accept(Visitor visitor);

    /** The nodes below this one; a leaf has none. */
    default List<Node> getItemList() {
        // This is an immutable empty list, so callers can iterate without a null check.
        return Collections.emptyList();
    }

    /** When the node was made, if it says. */
    default Long getTimestamp() {
        return null;
    }
}
