/*
 * Filters the config parts down to the preprocessors among them, keeps them in order in a
 * ConsList, and wraps that list with the callback in a PreprocessedRunnable that works through it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Runs the preprocessors among a list of config parts one after another on a snapshot, then the completion callback. */
final class PreprocessorChain {
    private PreprocessorChain() {
    }

    /** Runs loadCached of each preprocessor in turn (none without a snapshot), then the callback. */
    static void loadCached(List<? extends ItemSource> sources, ConfigSnapshot metadata, Runnable completion) {
        List<Preprocessor> preprocessors = new ArrayList<>();
        for (ItemSource source : sources) {
            if (metadata != null && source instanceof Preprocessor) {
                preprocessors.add((Preprocessor) source);
            }
        }
        // The chain starts at once, on the calling thread.
        runnableFor(metadata, ConsList.fromList(preprocessors), completion).run();
    }

    /**
     * Returns the chain without starting it; the caller decides when to run it.
     */
    static Runnable runnableFor(ConfigSnapshot metadata, ConsList preprocessors, Runnable completion) {
        return new PreprocessedRunnable(preprocessors, completion, metadata);
    }
}
