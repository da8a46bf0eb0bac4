/*
 * Declares a boolean-returning visit overload for each of eight node types.
 */
package com.apptimize;

public interface Visitor {
    boolean visit(ActionBatch node);
    boolean visit(ElementNode node);
    boolean visit(EventNode node);
    boolean visit(JoinNode node);
    boolean visit(JsonAction node);
    boolean visit(KeyNode node);
    boolean visit(ObjectNode node);
    boolean visit(SdkParameters node);
}
