/*
 * One getter for the current ConfigSnapshot. CategorySource treats a null result as no
 * enrollments.
 */
package com.apptimize;

interface ConfigProvider {
    ConfigSnapshot getConfig();
}
