/*
 * Receives the current config snapshot together with each new sync result.
 */
package com.apptimize;

interface ResultsObserver {
    void onResultsChanged(ConfigSnapshot state, SyncResult results);
}
