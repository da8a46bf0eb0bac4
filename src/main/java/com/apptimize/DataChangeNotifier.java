/*
 * Lets listeners register with a source whose data changes.
 */
package com.apptimize;

/**
 * Something whose data changes and that tells its listeners.
 */
interface DataChangeNotifier {
    void addListener(DataChangeListener listener);
}
