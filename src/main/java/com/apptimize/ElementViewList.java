package com.apptimize;

import java.util.ArrayList;

/**
 * The elements that a tracked window adds to the events: its root element.
 */
class ElementViewList extends ArrayList<AttributeMap> {
    final ViewTracker this$0;

    ElementViewList(ViewTracker tracker, AttributeMap root) {
        this.this$0 = tracker;
        add(root);
    }
}
