/*
 * Composite key of a class, a name and an index for hash-based lookups. equals and hashCode use
 * all three fields and allow nulls, so two keys match only when each field is null in both or
 * equal.
 */
package com.apptimize;

class CacheKey2
{
    private final Class<?> type;
    private final String name;
    private final Integer index;
    
    public CacheKey2(final Class<?> type, final String name, final Integer index) {
        this.type = type;
        this.name = name;
        this.index = index;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison rather than instanceof, so a subclass instance never equals a
        // CacheKey2.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final CacheKey2 cacheKey2 = (CacheKey2) o;
        if (cacheKey2 != null) {
            if (this.type != null) {
                if (!this.type.equals(cacheKey2.type)) {
                    return false;
                }
            }
            else if (cacheKey2.type != null) {
                return false;
            }
            if (this.name != null) {
                if (!this.name.equals(cacheKey2.name)) {
                    return false;
                }
            }
            else if (cacheKey2.name != null) {
                return false;
            }
            // The last field decides the result: both indexes null, or equal by Integer.equals.
            if (this.index != null) {
                return this.index.equals(cacheKey2.index);
            }
            return cacheKey2.index == null;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        int n = Event.counter;
        // Standard 31-multiplier combination, with a null field counting as 0; for example type
        // hash 1, name hash 2 and index 3 give 31*(31*1+2)+3 = 1026.
        final int hashCode = 31 * (31 * ((this.type != null) ? this.type.hashCode() : 0) + ((this.name != null) ? this.name.hashCode() : 0)) + ((this.index != null) ? this.index.hashCode() : 0);
        if (Logger.enabled) {
            ++n;
            Event.counter = n;
        }
        return hashCode;
    }
}
