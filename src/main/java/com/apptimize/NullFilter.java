package com.apptimize;

/** Null object for Visitor: accepts nothing. */
public class NullFilter implements Visitor {
    @Override
    public boolean accept(ElementNode node) {
        return false;
    }
    @Override
    public boolean accept(ActionBatch node) {
        return false;
    }
    @Override
    public boolean accept(EventNode node) {
        return false;
    }
    @Override
    public boolean accept(SdkParameters node) {
        return false;
    }
    @Override
    public boolean accept(ObjectNode node) {
        return false;
    }
    @Override
    public boolean accept(JsonAction node) {
        return false;
    }
    @Override
    public boolean accept(KeyNode node) {
        return false;
    }
    @Override
    public boolean accept(JoinNode node) {
        return false;
    }
}
