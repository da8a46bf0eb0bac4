/*
 * Supplies the shared reader, dispatcher and registry, and builds a ViewNode from a view, its
 * source and an optional index.
 */
package com.apptimize;

import android.view.View;

/**
 * Makes the nodes of a tracked view tree and gives them what they need.
 */
interface NodeFactory {
    PropertyReader propertyReader();

    ActivityDispatcher activityDispatcher();

    EventRegistry eventRegistry();

    boolean accepts(View view);

    ViewNode create(View view, ViewSource source, Integer index);
}
