package com.apptimize;

import android.app.Activity;

/**
 * Keeps the editor connection of its {@link CommandDispatcher} running while the app is in the
 * foreground, and pauses it while the app is in the background.
 */
class EditorLifecycleListener implements LifecycleListener {
    final CommandDispatcher this$0;

    EditorLifecycleListener(CommandDispatcher dispatcher) {
        this.this$0 = dispatcher;
    }

    @Override
    public void onStart(Activity activity) {
        this$0.setReady(false);
    }

    @Override
    public void onBackground() {
        this$0.setReady(true);
    }

    @Override
    public void onResumeFromBackground(Activity activity) {
        this$0.setReady(false);
    }
}
