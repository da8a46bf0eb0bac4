package com.apptimize;

/** Build-time switch read by the given loops; zero in a release build. */
final class BuildFlags {
    static int flag;

    private BuildFlags() {
    }
}
