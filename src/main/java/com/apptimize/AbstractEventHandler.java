/*
 * Adapter for the visitor that sends each of its eight visit overrides to one handleEvent call,
 * passing the node as its common Node type, and returns true from each.
 */
package com.apptimize;

public abstract class AbstractEventHandler implements Visitor {
    @Override public boolean visit(ElementNode node) { handleEvent(node); return true;}
    /**
     * Subclasses supply this single handler for every node kind overridden here.
     */
    public abstract void handleEvent(Node node);
    @Override public boolean visit(ActionBatch node) { handleEvent(node); return true; }
    @Override public boolean visit(EventNode node) { handleEvent(node); return true; }
    @Override public boolean visit(SdkParameters node) { handleEvent(node); return true; }
    @Override public boolean visit(ObjectNode node) { handleEvent(node); return true; }
    @Override public boolean visit(JsonAction node) { handleEvent(node); return true; }
    @Override public boolean visit(KeyNode node) { handleEvent(node); return true; }
    @Override public boolean visit(JoinNode node) { handleEvent(node); return true; }
}
