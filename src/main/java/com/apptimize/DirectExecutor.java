/*
 * A Preprocessor that does no preparation: load and loadCached both run the callback at once on
 * the caller's thread.
 */
package com.apptimize;

public class DirectExecutor implements Preprocessor
{
    @Override
    public void load(final ConfigSnapshot metadata, final Runnable runnable) {
        runnable.run();
    }
    
    @Override
    public void loadCached(final ConfigSnapshot metadata, final Runnable runnable) {
        runnable.run();
    }
}
