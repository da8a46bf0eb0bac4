/*
 * A plain holder of one CategorySource reference, handed to ListenerNotifyTask.
 */
package com.apptimize;

/**
 * Carries the source whose change listeners are to be told.
 */
class ChangeNotifier {
    final CategorySource owner;

    ChangeNotifier(CategorySource owner) {
        this.owner = owner;
    }
}
