package com.apptimize;

/**
 * Tells the editor, through its {@link CommandDispatcher}, the keys in force each time the stored data
 * has been processed.
 */
class DataStoreListener implements CompletionListener {
    final CommandDispatcher this$0;

    DataStoreListener(CommandDispatcher dispatcher) {
        this.this$0 = dispatcher;
    }

    @Override
    public void onComplete() {
        this$0.sendKeyList();
    }
}
