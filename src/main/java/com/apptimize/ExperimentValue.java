/*
 * Exposes a variable's name, type, value and whether the default applies.
 */
package com.apptimize;

/**
 * The value an experiment gives a dynamic variable.
 */
interface ExperimentValue {
    String getName();

    String getType();

    Object getValue();

    boolean usesDefault();
}
