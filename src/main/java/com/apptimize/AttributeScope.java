/*
 * The named scopes under which attribute values are kept and looked up.
 */
package com.apptimize;

/**
 * The scopes user and device attributes are stored under.
 */
public enum AttributeScope {
    GLOBAL,
    CUSTOM,
    OVERRIDE,
    EXTERNAL,
    ENROLLMENT,
    SESSION,
    DEVICE,
    PILOT,
    SERVER,
    DEFAULTS
}
