/*
 * Adds a list of child parts to ItemListSource, so a walker can descend the config tree
 * recursively.
 */
package com.apptimize;

import java.util.List;

// A part of the config that a visitor or an event pipeline can walk: its conditions and its children.
interface Visitable extends ItemListSource {
    List<Visitable> getChildren();
}
