/*
 * Parses decimal text to a Long; bad or null text throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements ValueParser<Long> {

    @Override
    public Long parse(String text) {
        return Long.valueOf(text);
    }
}
