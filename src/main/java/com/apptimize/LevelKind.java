/*
 * Two level kinds: the default and a copying one.
 */
package com.apptimize;

enum LevelKind {
    DEFAULT,
    COPYING
}
