/*
 * Keeps the current Tag list and a version number that each setStyles raises. snapshot picks the
 * entries whose path runs below the given elements and builds a ViewSnapshot that carries the
 * element count and the version, so snapshots made before a change can be told apart.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The visual changes in force, and their version: each new set of changes makes a new version.
 */
class ViewIdLookup {
    private List<Tag> styles = Collections.emptyList();
    private int version;

    static ViewIdLookup create() {
        return new ViewIdLookup();
    }

    synchronized Integer getVersion() {
        return version;
    }

    synchronized void setStyles(List<Tag> styles) {
        this.styles = styles;
        // The version rises even when the same list is set again.
        version++;
    }

    private static boolean startsWith(List<AttributeMap> path, List<AttributeMap> elements) {
        // The path must be strictly longer than the elements. Example: elements of length 2 match
        // only paths of length 3 or more whose first two items match them.
        if (path.size() <= elements.size()) {
            return false;
        }
        for (int i = 0; i < elements.size(); i++) {
            if (!ViewSnapshot.matches(path.get(i), elements.get(i))) {
                return false;
            }
        }
        return true;
    }

    // The snapshot that the root of a tree below these elements resolves against.
    synchronized ViewSnapshot snapshot(List<AttributeMap> elements) {
        List<TagEntry> entries = new ArrayList<>();
        for (Tag tag : styles) {
            for (TagEntry entry : tag.entries) {
                if (startsWith(entry.getPath(), elements)) {
                    entries.add(entry);
                }
            }
        }
        // Entries keep their tag order and entry order. The element count and the current version
        // go into the snapshot with them.
        return new ViewSnapshot(entries, elements.size(), version);
    }
}
