package com.apptimize;

/**
 * A value that an app action supplies rather than an experiment.
 */
interface CustomAction extends ExperimentValue {
}
