package com.apptimize;

/**
 * Tells the editor, through its {@link CommandDispatcher}, the dynamic variables once data changes.
 */
class DataChangeListener {
    final CommandDispatcher this$0;

    DataChangeListener(CommandDispatcher dispatcher) {
        this.this$0 = dispatcher;
    }

    void onDataChanged() {
        this$0.sendVariables();
    }
}
