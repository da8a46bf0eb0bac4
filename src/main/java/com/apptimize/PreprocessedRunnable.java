/*
 * Runs one step of a preprocessor chain from cache. With no list left it runs the completion
 * callback; otherwise it calls loadCached on the head preprocessor with a runnable from
 * PreprocessorChain for the rest of the list. The chain therefore advances only when each
 * preprocessor runs the runnable it is given.
 */
package com.apptimize;

final class PreprocessedRunnable implements Runnable
{
    final ConsList preprocessors;
    final Runnable completionCallback;
    final ConfigSnapshot metaData;
    
    PreprocessedRunnable(final ConsList preprocessors, final Runnable completionCallback, final ConfigSnapshot metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }
    
    @Override
    public void run() {
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (Config.flag == 0) {
                return;
            }
        }
        ((Preprocessor)this.preprocessors.getValue()).loadCached(this.metaData, PreprocessorChain.runnableFor(this.metaData, this.preprocessors.getNext(), this.completionCallback));
    }
}
