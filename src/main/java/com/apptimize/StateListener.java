/*
 * Callback that is told of a change through an ActivityListener and is asked whether it is
 * enabled.
 */
package com.apptimize;

public interface StateListener {
    void onChange(ActivityListener activityListener);

    boolean isEnabled();
}
