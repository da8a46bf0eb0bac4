/*
 * Contract for a node of a tracked view tree. As a ViewSource each node gives its children its own
 * snapshot and elements, so resolution passes down the tree level by level. process refreshes the
 * children before resolving.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * A node of a tracked view tree: it resolves the desired state of its view from its source's
 * snapshot, writes it back onto the view and describes the view for the editor.
 */
interface TreeNode extends ViewSource, ViewStateSerializer {
    void rebuild();

    void update(ViewSource source, Integer index);

    void seal();

    void resolve();

    void refreshChildren();

    void collectInto(Set<ViewSource> all);

    ViewSnapshot getSnapshot();

    List<AttributeMap> getElements();

    void invalidate(boolean force, Set<ViewSource> active);

    void hook(PropertyKey key, Method method);

    void bindExitEvents();

    void bindEnterEvents();

    // A node is a source for its children: they resolve against its snapshot, below its elements.
    @Override
    default ViewSnapshot resolver() {
        return getSnapshot();
    }

    @Override
    default List<AttributeMap> elements() {
        return getElements();
    }

    // Run for a queued node: its children may have changed.
    default void process() {
        // Children are refreshed first, so resolve works on the current child list.
        refreshChildren();
        resolve();
    }
}
