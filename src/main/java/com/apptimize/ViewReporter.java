/*
 * Serves as the node factory for tracked view trees, handing out itself as the property reader
 * along with the activity and event dispatchers it was given. Views that are GONE are left out.
 * Every other view gets a node, an adapter-aware one for AdapterView subclasses, and the node is
 * rebuilt before it is returned.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

/**
 * Makes the nodes of tracked view trees and reads their registered properties.
 */
class ViewReporter extends PropertyReader implements NodeFactory {
    private final ActivityDispatcher dispatcher;
    private final ViewEventDispatcher events;
    ItemListener itemListener;

    ViewReporter(ClassLoader loader, ModuleRegistry registry, ActivityDispatcher dispatcher, ViewEventDispatcher events, ServiceLocator serviceLocator) {
        this.dispatcher = dispatcher;
        this.events = events;
    }

    ViewEventDispatcher getEvents() {
        return events;
    }

    @Override
    public PropertyReader propertyReader() {
        return this;
    }

    @Override
    public ActivityDispatcher activityDispatcher() {
        return dispatcher;
    }

    @Override
    public EventRegistry eventRegistry() {
        return events;
    }

    @Override
    public boolean accepts(View view) {
        // INVISIBLE views are still accepted; only GONE ones are kept out of the tree.
        return view.getVisibility() != View.GONE;
    }

    // A node, with the nodes of its view's children below it.
    @Override
    public ViewNode create(View view, ViewSource source, Integer index) {
        // AdapterView and its subclasses get the AdapterViewNode; every other view gets a plain
        // ViewNode.
        ViewNode node = view instanceof AdapterView
                ? new AdapterViewNode((AdapterView<?>) view, source, index, this)
                : new ViewNode(view, source, index, this);
        // Rebuilt here so a caller never receives a node whose subtree has not been built yet.
        node.rebuild();
        return node;
    }
}
