/*
 * On each completion signal, has the command dispatcher send the current key list; the dispatcher
 * is the only state it holds.
 */
package com.apptimize;

/**
 * Tells the editor, through its {@link CommandDispatcher}, the keys in force each time the stored data
 * has been processed.
 */
class DataStoreListener implements CompletionListener {
    final CommandDispatcher dispatcher;

    DataStoreListener(CommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onComplete() {
        dispatcher.sendKeyList();
    }
}
