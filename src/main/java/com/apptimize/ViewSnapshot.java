/*
 * Carries pending changes down a view tree one level at a time. Each snapshot holds the entries
 * whose paths have matched every level down to its depth. resolve checks each entry's path element
 * at that depth against a child's attributes and sorts the matches three ways: longer paths go on
 * to the child snapshot, paths ending here are offered to the StateRequest, and those it refuses
 * become events on the child. Depth grows by one per level, and the version passes down unchanged.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The visual changes that still apply below one view: each change whose element path matched
 * the views down to this one, and the events bound to this view.
 */
class ViewSnapshot {
    private final List<TagEntry> entries;
    private final int depth;
    private final Integer version;
    private final List<EventDescriptor> events = new ArrayList<>();
    private boolean requested;

    ViewSnapshot(List<TagEntry> entries, int depth, Integer version) {
        this.entries = entries;
        this.depth = depth;
        this.version = version;
    }

    static ViewSnapshot empty() {
        // At depth 0 with no entries, resolve on this snapshot yields only empty children, and
        // isEmpty is true.
        return new ViewSnapshot(Collections.<TagEntry>emptyList(), 0, null);
    }

    boolean isEmpty() {
        // A snapshot with no entries and no events still counts as non-empty once a request has
        // taken a value at it.
        return entries.isEmpty() && events.isEmpty() && !requested;
    }

    List<EventDescriptor> bindings() {
        return events;
    }

    List<EventDescriptor> events() {
        return events;
    }

    Integer version() {
        return version;
    }

    // Whether an element of a change's path stands for this element: what it holds, this holds too.
    static boolean matches(AttributeMap pattern, AttributeMap element) {
        // Any count of zero or more is a match. countMatching gives -1 on a difference, and the
        // provider here answers null for every key, so it fills in no missing key.
        return pattern.countMatching(element, new DefaultValueProvider() {
            @Override
            public Object getDefault(String key) {
                return null;
            }
        }) >= 0;
    }

    // The snapshot of a child view: changes that end at it are requested, the others go on down.
    ViewSnapshot resolve(AttributeMap element, StateRequest request) {
        ViewSnapshot child = new ViewSnapshot(new ArrayList<TagEntry>(), depth + 1, version);
        for (TagEntry entry : entries) {
            List<AttributeMap> path = entry.getPath();
            // An entry whose path has no element at this depth is dropped, and so is one whose
            // element at this depth does not match the child.
            if (path.size() <= depth || !matches(path.get(depth), element)) {
                continue;
            }
            // Example: at depth 1, an entry with a three-element path whose second element matches
            // goes into the depth-2 child, while one with a two-element path ends at this child.
            if (path.size() > depth + 1) {
                child.entries.add(entry);
            } else if (request.set(entry.getName(), entry.getValue())) {
                child.requested = true;
            } else {
                child.events.add(new EventDescriptor(entry.getName(), String.valueOf(entry.getValue())));
            }
        }
        return child;
    }
}
