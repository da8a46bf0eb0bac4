/*
 * Arrays indexed by enum ordinal that map EventCategoryKind constants to 1 through 4 and
 * ChecksumType constants to 1 through 3. Each assignment catches NoSuchFieldError, so a constant
 * the enum lacks simply leaves its slot unset.
 */
package com.apptimize;

class EnumOrdinalMaps {
	/**
	 * Sized from values().length; any slot not assigned below stays 0, which differs from every
	 * assigned value.
	 */
	static final int[] eventCategoryOrdinals = new int[EventCategoryKind.values().length];
	static {
		try {
			eventCategoryOrdinals[EventCategoryKind.STANDARD.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore) {
		}
		try {
			eventCategoryOrdinals[EventCategoryKind.CUSTOM.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore) {
		}
		try {
			eventCategoryOrdinals[EventCategoryKind.INTERNAL.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore) {
		}
		try {
			eventCategoryOrdinals[EventCategoryKind.SYSTEM.ordinal()] = 4;
		}
		catch (NoSuchFieldError ignore) {
		}
	}
	static final int[] checksumTypeOrdinals = new int[ChecksumType.values().length];
	static {
		try {
			checksumTypeOrdinals[ChecksumType.FULL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore) {
		}
		try {
			checksumTypeOrdinals[ChecksumType.PARTIAL.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore) {
		}
		try {
			checksumTypeOrdinals[ChecksumType.NONE.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore) {
		}
	}
}
