/*
 * Maps app lifecycle events onto the dispatcher's ready flag: starting an activity and resuming
 * from the background both pass false, and going to the background passes true. The dispatcher is
 * the only state it holds.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Keeps the editor connection of its {@link CommandDispatcher} running while the app is in the
 * foreground, and pauses it while the app is in the background.
 */
class EditorLifecycleListener implements LifecycleListener {
    final CommandDispatcher dispatcher;

    EditorLifecycleListener(CommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onStart(Activity activity) {
        dispatcher.setReady(false);
    }

    @Override
    public void onBackground() {
        dispatcher.setReady(true);
    }

    @Override
    public void onResumeFromBackground(Activity activity) {
        dispatcher.setReady(false);
    }
}
