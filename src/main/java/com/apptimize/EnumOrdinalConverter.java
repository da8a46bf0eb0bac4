/*
 * Converts enum constants to their ordinal numbers and back for JSON storage. The constructor
 * builds an ordinal-to-constant map from the enum class. encode returns the ordinal, and decode
 * looks the number up in that map, throwing JSONException for ordinals it lacks. Integer.MAX_VALUE
 * stands for null in both directions.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Convert enum types to their ordinal value, so "first" is stored as 0 etc.
 * @param <T> the enum type
 */
public class EnumOrdinalConverter<T extends Enum<?>> implements Converter<Number, T> {

    private Class<T> enumClass;
    // lookup from ordinal back to the enum constant
    private HashMap<Integer, T> ordinalMap = new HashMap<Integer, T>();

    private static final String errorFormat = decode("");

    // strings are stored XOR-masked and unmasked at class load
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by its index mod 5, then interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public EnumOrdinalConverter(Class<T> enumClass) {
        final boolean debug = BuildFlags.flag != 0;
        this.enumClass = enumClass;
        for (T each: enumClass.getEnumConstants()) {
            ordinalMap.put(each.ordinal(), each);
            if (debug) break;
        }
    }

    @Override
    public Number encode(T value) {
        if (value == null) {
            // An enum cannot declare that many constants, so this sentinel never collides with a
            // real ordinal.
            return Integer.MAX_VALUE;
        } else {
            return value.ordinal();
        }
    }

    @Override
    public T decode(Number value) throws JSONException {
        // equals matches only an Integer holding MAX_VALUE. A Long 2147483647L falls through, its
        // intValue is not a map key, and decode throws. A Double 1.7 truncates to 1 and yields the
        // constant with ordinal 1.
        if (value.equals(Integer.MAX_VALUE)) {
            return null;
        } else if (ordinalMap.containsKey(value.intValue())) {
            return ordinalMap.get(value.intValue());
        } else {
            // The format receives the enum class and the truncated int, in that order.
            throw new JSONException(String.format(errorFormat, enumClass, value.intValue()));
        }
    }

    @Override
    public Class<Number> getInputType() {
        return Number.class;
    }

    @Override
    public Class<T> getOutputType() {
        return enumClass;
    }
}
