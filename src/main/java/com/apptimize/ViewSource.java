/*
 * Gives a tree node the snapshot its children resolve against and the chain of attribute elements
 * above it.
 */
package com.apptimize;

import java.util.List;

/**
 * Where a tree node stands: the snapshot its view resolves against, and the elements above it.
 */
interface ViewSource {
    ViewSnapshot resolver();

    List<AttributeMap> elements();
}
