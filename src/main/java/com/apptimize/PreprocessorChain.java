package com.apptimize;

import java.util.List;

/** Runs a list of preprocessors one after another on a snapshot, then the completion callback. */
final class PreprocessorChain {
    private PreprocessorChain() {
    }

    /** Runs loadCached of each preprocessor in turn, then the callback. */
    static void loadCached(List<Preprocessor> preprocessors, ConfigSnapshot metadata, Runnable completion) {
        access$300(metadata, ConsList.fromList(preprocessors), completion).run();
    }

    static Runnable access$300(ConfigSnapshot metadata, ConsList preprocessors, Runnable completion) {
        return new PreprocessedRunnable(preprocessors, completion, metadata);
    }
}
