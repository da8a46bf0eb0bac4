/*
 * getComponent and getDatabase only forward to get, so an implementation supplies just get.
 */
package com.apptimize;

/**
 * Holds a storage component, made when it is first asked for. Its callers know {@link #get()} under
 * two more names.
 */
interface ComponentHolder {
    StorageComponent get();

    default StorageComponent getComponent() {
        return get();
    }

    default StorageComponent getDatabase() {
        return get();
    }
}
