/*
 * Lets a subclass handle every node kind the Visitor interface declares through one abstract
 * method. Each typed overload casts its argument to Node and forwards to visit(Node), returning
 * that method's boolean unchanged.
 */
package com.apptimize;

/**
 * Visitor that routes every node type to visit(Node).
 */
public abstract class AbstractTypedVisitor implements Visitor {

    /**
     * The single method a subclass implements. The explicit casts below make those calls bind to
     * this overload, so they never recurse into a typed one.
     */
    public abstract boolean visit(Node node);
    @Override
    public boolean visit(ElementNode node) { return visit((Node)node); }
    @Override
    public boolean visit(ActionBatch node) { return visit((Node)node); }
    @Override
    public boolean visit(EventNode node) { return visit((Node)node); }
    @Override
    public boolean visit(SdkParameters node) { return visit((Node)node); }
    @Override
    public boolean visit(ObjectNode node) { return visit((Node)node); }
    @Override
    public boolean visit(JsonAction node) { return visit((Node)node); }
    @Override
    public boolean visit(KeyNode node) { return visit((Node)node); }
    @Override
    public boolean visit(JoinNode node) { return visit((Node)node); }
}
