/*
 * Names where an evaluation context's values can come from; remote is the only source.
 */
package com.apptimize;

/**
 * Where the values of an evaluation context come from.
 */
enum ContextSource {
    REMOTE
}
