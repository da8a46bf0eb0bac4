/*
 * Gives each of the two stores a constant that code can switch on.
 */
package com.apptimize;

/**
 * The SDK's two stores.
 */
enum DbType {
    PRIMARY, SECONDARY
}
