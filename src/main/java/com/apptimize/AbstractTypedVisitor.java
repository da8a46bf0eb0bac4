package com.apptimize;

/**
 * Visitor that routes every node type to visit(Node).
 */
public abstract class AbstractTypedVisitor implements Visitor {

    public abstract boolean visit(Node _self);
    @Override
    public boolean visit(ElementNode _self) { return visit((Node)_self); }
    @Override
    public boolean visit(ActionBatch _self) { return visit((Node)_self); }
    @Override
    public boolean visit(EventNode _self) { return visit((Node)_self); }
    @Override
    public boolean visit(SdkParameters _self) { return visit((Node)_self); }
    @Override
    public boolean visit(ObjectNode _self) { return visit((Node)_self); }
    @Override
    public boolean visit(JsonAction _self) { return visit((Node)_self); }
    @Override
    public boolean visit(KeyNode _self) { return visit((Node)_self); }
    @Override
    public boolean visit(JoinNode _self) { return visit((Node)_self); }
}
