/*
 * A list of attribute maps that starts with the given root map and keeps the view tracker it was
 * given.
 */
package com.apptimize;

import java.util.ArrayList;

/**
 * The elements that a tracked window adds to the events: its root element.
 */
class ActivityViewList extends ArrayList<AttributeMap> {
    final ViewTracker tracker;

    ActivityViewList(ViewTracker tracker, AttributeMap root) {
        this.tracker = tracker;
        add(root);
    }
}
