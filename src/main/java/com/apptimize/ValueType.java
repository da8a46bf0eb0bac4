/*
 * Fixed set of value kinds: single, list, set, object list, composite, lookup and unknown.
 */
package com.apptimize;

enum ValueType {
    SINGLE, LIST, SET, OBJECT_LIST, COMPOSITE, LOOKUP, UNKNOWN
}
