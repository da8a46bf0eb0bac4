/*
 * Builds a JSON array of the drawing index for each child position. With the default order, a
 * group of three children gives [0,1,2].
 */
package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONArray;

/**
 * The order in which a view group draws its children.
 */
final class ChildOrder {
    static JSONArray orderOf(ViewGroup group) {
        JSONArray order = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            order.put(group.getChildDrawingOrder(i));
        }
        return order;
    }
}
