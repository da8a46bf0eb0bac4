/*
 * Accepts a ListenerRegistration handed to it through register.
 */
package com.apptimize;

interface RegistrationTarget {
    void register(ListenerRegistration registration);
}
