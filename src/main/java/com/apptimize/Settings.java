package com.apptimize;

/**
 * The SDK's settings, as a config component hands them out.
 */
interface Settings {
}
