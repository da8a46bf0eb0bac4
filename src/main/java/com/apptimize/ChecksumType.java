/*
 * An enum of three checksum kinds, declared in the order FULL, PARTIAL, NONE.
 */
package com.apptimize;

enum ChecksumType {
    FULL, PARTIAL, NONE
}
