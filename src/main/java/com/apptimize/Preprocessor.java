/*
 * Both load paths take the snapshot and a continuation, which is what lets PreprocessorChain run
 * preprocessors one after another.
 */
package com.apptimize;

/**
 * Prepares what a configuration snapshot needs before it is applied (e.g. loads its images), then runs the
 * callback. loadCached uses only what is already stored on the device.
 */
interface Preprocessor extends Dispatcher {
    void load(ConfigSnapshot metadata, Runnable runnable);

    void loadCached(ConfigSnapshot metadata, Runnable runnable);
}
