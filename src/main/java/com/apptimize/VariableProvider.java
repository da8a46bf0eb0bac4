/*
 * One method hands out an ApptimizeVar; nothing else is declared.
 */
package com.apptimize;

interface VariableProvider {
    ApptimizeVar getVariable();
}
