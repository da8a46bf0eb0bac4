/*
 * With only a private constructor and no factory, a value of this type can only be null.
 */
package com.apptimize;

/** Marker argument of package constructors that stand for private ones. */
final class SyntheticAccess {
    private SyntheticAccess() {
    }
}
