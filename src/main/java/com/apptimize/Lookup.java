/*
 * Read access to named values: the whole map, one value, or a presence check.
 */
package com.apptimize;

import java.util.Map;

interface Lookup {
    Map<String, Object> fetch();

    Object getValue(String name);

    boolean contains(String name);
}
