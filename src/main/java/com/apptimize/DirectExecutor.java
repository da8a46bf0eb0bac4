package com.apptimize;

public class DirectExecutor implements Preprocessor
{
    @Override
    public void load(final Metadata metadata, final Runnable runnable) {
        runnable.run();
    }
    
    @Override
    public void loadCached(final Metadata metadata, final Runnable runnable) {
        runnable.run();
    }
}
