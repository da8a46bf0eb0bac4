/*
 * Returns String.hashCode of the name, boxed. A null name throws NullPointerException, and
 * different names can share a hash.
 */
package com.apptimize;

/**
 * Hashes a class name, so that elements match by class without carrying its name.
 */
final class ClassNameHasher {
    static Integer hash(String className) {
        return className.hashCode();
    }
}
