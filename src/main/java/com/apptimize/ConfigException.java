/*
 * A checked exception that carries only a message and no cause.
 */
package com.apptimize;

/**
 * Thrown when a configuration cannot be read or evaluated.
 */
class ConfigException extends Exception {

    ConfigException(String message) {
        super(message);
    }
}
