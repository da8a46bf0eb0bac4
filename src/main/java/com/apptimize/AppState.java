/*
 * The app's lifecycle states, with INITIAL as the first.
 */
package com.apptimize;

/**
 * Whether the app is in the foreground, on its way to the background, or there.
 */
enum AppState {
    INITIAL,
    FOREGROUND,
    PENDING_BACKGROUND,
    BACKGROUND
}
