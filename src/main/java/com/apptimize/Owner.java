/*
 * The tag that each bucket's builder carries, one constant per kind.
 */
package com.apptimize;

// The kind of bucket a request builder is for; each bucket's create() names its own.
enum Owner {
    COUNTERS, ITEMS, CONFIG, FILTER, LABEL, LIST, NAME, RANGE, REQUEST
}
