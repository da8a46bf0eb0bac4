/*
 * Relays a data-change signal to the command dispatcher, which resends the dynamic variables; the
 * dispatcher is the only state it holds.
 */
package com.apptimize;

/**
 * Tells the editor, through its {@link CommandDispatcher}, the dynamic variables once data changes.
 */
class DataChangeListener {
    final CommandDispatcher dispatcher;

    DataChangeListener(CommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    void onDataChanged() {
        dispatcher.sendVariables();
    }
}
