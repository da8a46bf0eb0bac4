/*
 * A mutable holder whose hash stays null until something sets it.
 */
package com.apptimize;

/**
 * The pairing information read on the device: the hash of the config it pairs with.
 */
class ConfigHolder {
    String hash;
}
