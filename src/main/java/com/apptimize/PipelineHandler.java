package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class PipelineHandler extends PipelineNode {

    List<ClassBoundMapper<?,?>> steps = new ArrayList<>();

    public PipelineHandler(Visitor emitter) {
        super(null, null);
        // the upstream and downstream nodes are both built around this handler
        this.upstream = new PipelineNode(new PipelineEventHandler(this, null), emitter);
        this.downstream = new PipelineNode(new PipelineSteps(this), new NullFilter());
    }

    /**
     * Appends a step to the list of steps.
     * @param step the step to append
     * @return this handler
     */
    public PipelineHandler addStep(ClassBoundMapper<?,?> step) {
        steps.add(step);
        return this;
    }

}
