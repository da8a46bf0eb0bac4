/*
 * Routes each typed visit to a hook that subclasses can override; a hook that is not overridden
 * falls back to visit(Node), which answers true so the walk goes on into the node's items.
 */
package com.apptimize;

/**
 * Visitor with one method per node kind that its subclasses care for; every node it does not handle is passed by.
 */
abstract class NodeVisitor extends AbstractTypedVisitor {
    @Override
    public boolean visit(Node node) {
        return true;
    }

    @Override
    public boolean visit(ObjectNode node) {
        return visitObjectNode(node);
    }

    @Override
    public boolean visit(ActionBatch node) {
        return visitActionBatch(node);
    }

    @Override
    public boolean visit(SdkParameters node) {
        return visitSdkParameters(node);
    }

    public boolean visitObjectNode(ObjectNode node) {
        // The cast picks the generic overload rather than visit(ObjectNode), so the hook does not
        // call itself in a loop.
        return visit((Node) node);
    }

    public boolean visitActionBatch(ActionBatch node) {
        return visit((Node) node);
    }

    public boolean visitSdkParameters(SdkParameters node) {
        return visit((Node) node);
    }
}
