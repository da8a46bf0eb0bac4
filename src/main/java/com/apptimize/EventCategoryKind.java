/*
 * Lists four category kinds: standard, custom, internal and system.
 */
package com.apptimize;

enum EventCategoryKind {
    STANDARD, CUSTOM, INTERNAL, SYSTEM
}
