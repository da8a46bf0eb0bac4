/*
 * Returns one shared AttributeMap for each combination of class name, holder class, interface and
 * optional extra attribute. On the first request for a combination it builds a ClassSpec, wraps it
 * in an AttributeMap and stores the map in a static BoundedCache; later requests return the stored
 * map. get delegates to getWithExtra with no extra attribute. A null class name or holder is
 * rejected with an IllegalStateException whose message comes from a table filled when the class
 * loads.
 */
package com.apptimize;

public class CachedFactory {

    /**
     * Index 0 is the message for a null className and index 1 the message for a null holder.
     */
    private static final String[] messages;

    static {
        messages = new String[] {
            decode(""),
            decode("")
        };
    }

    // Reverses the per-character XOR applied to the embedded strings.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Each character is XORed with a key picked by its position mod 5, so positions 0, 5 and
        // 10 share a key; for example, i = 7 gives 7 % 5 = 2 and key 53.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static AttributeMap get(String className, Class<?> holder, Class<?> implementingInterface) {
        // Passes null as the extra attribute to both the cache key and the spec.
        return getWithExtra(className, holder, implementingInterface, null);
    }

    public static AttributeMap getWithExtra(String className, Class<?> holder, Class<?> implementingInterface, Integer extraAttr) {
        try {
            // The catch rethrows the same exception, so the caller receives it unchanged; the
            // holder check below works the same way.
            if (className == null) {
                throw new IllegalStateException(messages[0]);
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        try {
            if (holder == null) {
                throw new IllegalStateException(messages[1]);
            }
        } catch (IllegalStateException e) {
            throw e;
        }
        // The key covers all four arguments, so a call that changes any one of them gets a
        // separately built map.
        CacheKey cacheKey = new CacheKey(className, holder, implementingInterface, extraAttr);
        AttributeMap map = cache.get(cacheKey);
        if (map == null) {
            ClassSpec spec = new ClassSpec(className, holder, implementingInterface, extraAttr);
            map = new AttributeMap(spec);
            cache.put(cacheKey, map);
        }
        return map;
    }

    /**
     * Static initializers run in textual order, so this runs after the messages block; both finish
     * before any outside call can reach getWithExtra. 10000 is the capacity handed to
     * BoundedCache.
     */
    private static final BoundedCache<CacheKey, AttributeMap> cache = new BoundedCache<>(10000);
}
