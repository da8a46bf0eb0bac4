/*
 * Wraps a StateListDrawable by copying each state set and wrapping each state's drawable.
 */
package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

/** A state list drawable: the state sets and the wrapped drawable of each. */
class StateListWrapper extends DrawableWrapper {
    final List<int[]> stateSets = new ArrayList<>();
    final ArrayList<DrawableWrapper> children;

    StateListWrapper(DrawableInfo info, StateListDrawable drawable, ArrayList<DrawableWrapper> children) {
        super(info);
        this.children = children;
        // Each step adds state set i and wrapped drawable i together; they line up index for index
        // in the two lists only if the children list passed in starts empty.
        for (int i = 0; i < drawable.getStateCount(); i++) {
            stateSets.add(drawable.getStateSet(i));
            children.add(DrawableFactory.wrap(drawable.getStateDrawable(i)));
        }
    }
}
