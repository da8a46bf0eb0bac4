/*
 * Each child is sent through the pipeline, which reaches this step again for the child's own
 * children. The step always answers true and ignores what the children answer.
 */
package com.apptimize;

/** Sends the items below a node through the whole pipeline, so that the pipeline walks the tree. */
final class PipelineSteps extends AbstractTypedVisitor {
    final PipelineHandler pipeline;

    PipelineSteps(PipelineHandler pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public boolean visit(Node node) {
        for (Node item : node.getItemList()) {
            item.accept(pipeline);
        }
        return true;
    }
}
