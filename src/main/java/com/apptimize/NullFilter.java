/*
 * All eight visit overloads ignore their argument, so a null node causes no error, and they return
 * false for every node type. Holds no state, so one instance can be shared.
 */
package com.apptimize;

/** Null object for Visitor: accepts nothing. */
public class NullFilter implements Visitor {
    @Override
    public boolean visit(ElementNode node) {
        return false;
    }
    @Override
    public boolean visit(ActionBatch node) {
        return false;
    }
    @Override
    public boolean visit(EventNode node) {
        return false;
    }
    @Override
    public boolean visit(SdkParameters node) {
        return false;
    }
    @Override
    public boolean visit(ObjectNode node) {
        return false;
    }
    @Override
    public boolean visit(JsonAction node) {
        return false;
    }
    @Override
    public boolean visit(KeyNode node) {
        return false;
    }
    @Override
    public boolean visit(JoinNode node) {
        return false;
    }
}
