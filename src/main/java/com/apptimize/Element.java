/*
 * Wraps an arbitrary object as the identity of a window and returns it unchanged from getTarget.
 */
package com.apptimize;

/**
 * A window that is not an activity (a popup, a dialog), by the object that stands for it.
 */
class Element {
    private final Object target;

    Element(Object target) {
        this.target = target;
    }

    Object getTarget() {
        return target;
    }
}
