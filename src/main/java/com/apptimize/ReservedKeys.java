/*
 * Set of two string keys decoded at class load. Each new instance adds both, so it starts with two
 * entries, or with one if they decode to the same string.
 */
package com.apptimize;

import java.util.HashSet;

/**
 * Set holding two fixed string keys.
 */
final class ReservedKeys extends HashSet<String> {

    private static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = {"", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Uses the same position-based XOR as DeviceChecks but with its own five keys, so neither
     * class can decode the other's strings; for example the char at index 6 uses key 120, because
     * 6 % 5 = 1.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ReservedKeys() {
        add(STRINGS[0]);
        add(STRINGS[1]);
    }
}
