/*
 * Equality and hashing come from the four entries ClassSpec stores, compared as HashMap compares
 * maps.
 */
package com.apptimize;

/** Key of the CachedFactory cache: equal when the class name, holder, interface and extra attribute are. */
final class CacheKey extends ClassSpec {
    CacheKey(String className, Class<?> holder, Class<?> implementingInterface, Integer extraAttr) {
        super(className, holder, implementingInterface, extraAttr);
    }
}
