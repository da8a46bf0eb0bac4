/*
 * Dispatches itself to the visitor's EventNode overload and returns that visit's boolean result.
 */
package com.apptimize;

/** A node kind of the configuration tree that visitors are told apart by. */
class EventNode implements Node {
    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }
}
