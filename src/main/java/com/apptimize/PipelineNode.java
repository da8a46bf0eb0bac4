/*
 * The answer is true only when both visitors answer true, and only then does the walk go on below
 * the node.
 */
package com.apptimize;

/** Two visitors run one after the other on each node; the second runs only if the first answers true. */
class PipelineNode extends AbstractTypedVisitor {
    Visitor upstream;
    Visitor downstream;

    PipelineNode(Visitor upstream, Visitor downstream) {
        this.upstream = upstream;
        this.downstream = downstream;
    }

    @Override
    public boolean visit(Node node) {
        return node.accept(upstream) && node.accept(downstream);
    }
}
