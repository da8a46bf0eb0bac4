/*
 * Ties one window's root view to a TreeNode tree and to the view snapshot resolved from its
 * element list. The factories build that list from the activity, popup or object class. The tree's
 * root is created with this object as its ViewSource and reads the current snapshot through
 * resolver(). update() and onStylesChanged() both recompute the snapshot and re-resolve the tree;
 * update() also rebuilds children and enter events.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The tracked view tree of one window (an activity, a popup, an object's view): it is the source
 * of the tree's root, and brings the visual changes in force onto the tree when they change.
 */
class StyleListener implements ViewSource {
    private final List<AttributeMap> elements;
    /**
     * Weak, so the tree does not keep the window's views alive; getRootView() returns null once
     * the view is collected.
     */
    private final WeakReference<View> rootView;
    final TreeNode root;
    private ViewSnapshot snapshot;

    private StyleListener(View view, List<AttributeMap> elements, Integer index, ViewIdLookup lookup, ViewReporter reporter) {
        this.elements = elements;
        this.rootView = new WeakReference<>(view);
        // Set before the root node is created, since create receives this object and resolver()
        // returns this field.
        this.snapshot = lookup.snapshot(elements);
        this.root = reporter.create(view, this, index);
    }

    static StyleListener forActivity(Activity activity, ViewIdLookup lookup, ViewReporter reporter) {
        // An activity's tree starts at its decor view, with one element for the activity's class
        // and no index.
        return new StyleListener(activity.getWindow().getDecorView(),
                Collections.singletonList(ElementFactory.create(activity.getClass(), null, null)), null, lookup, reporter);
    }

    static StyleListener forElement(Element element, Activity activity, View view, ViewIdLookup lookup, ViewReporter reporter) {
        List<AttributeMap> elements = new ArrayList<>();
        elements.add(ElementFactory.create(activity.getClass(), null, null));
        // A popup or dialog gets two elements: the activity's class first, then the class of the
        // element's target.
        elements.add(ElementFactory.create(element.getTarget().getClass(), null, null));
        return new StyleListener(view, elements, null, lookup, reporter);
    }

    static StyleListener forObject(Object object, View view, Integer index, ViewIdLookup lookup, ViewReporter reporter) {
        return new StyleListener(view,
                Collections.singletonList(ElementFactory.create(object.getClass(), null, null)), index, lookup, reporter);
    }

    @Override
    public ViewSnapshot resolver() {
        return snapshot;
    }

    @Override
    public List<AttributeMap> elements() {
        // A copy, so callers cannot change the list the snapshot is built from.
        return new ArrayList<>(elements);
    }

    View getRootView() {
        return rootView.get();
    }

    // The elements of the tree's root view.
    List<AttributeMap> getView() {
        return root.getElements();
    }

    /**
     * Lombok's SneakyThrows lets a checked exception from describe() escape without a throws
     * clause.
     */
    @SneakyThrows
    JSONObject toJson() {
        return root.describe();
    }

    // The tree was attached anew: its views may have changed.
    void update(ViewIdLookup lookup) {
        snapshot = lookup.snapshot(elements);
        // Unlike onStylesChanged, this also rebuilds the children and re-binds enter events,
        // because the attached views may be new.
        root.resolve();
        root.refreshChildren();
        root.bindEnterEvents();
    }

    void onStylesChanged(ViewIdLookup lookup) {
        snapshot = lookup.snapshot(elements);
        root.resolve();
    }

    // The object's view now shows the item at another position.
    void setIndex(Integer index) {
        // Only the root node is updated, with this object as its source and the new position.
        root.update(this, index);
    }
}
