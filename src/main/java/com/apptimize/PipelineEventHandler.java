/*
 * Hands each event to the pipeline's steps in order.
 */
package com.apptimize;

class PipelineEventHandler extends AbstractEventHandler {
    final PipelineHandler pipeline;

    private PipelineEventHandler(PipelineHandler pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void handleEvent(Node event) {
        // The flag is read once before the loop, and a non-zero value stops it after the first
        // step has handled the event.
        int flag = ClassBoundMapper.flag;
        for (ClassBoundMapper mapper : pipeline.steps) {
            mapper.handleEvent(event);

            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * The SyntheticAccess argument is ignored; this constructor just delegates to the private one.
     */
    PipelineEventHandler(PipelineHandler pipeline, SyntheticAccess access) {
        this(pipeline);
    }
}
