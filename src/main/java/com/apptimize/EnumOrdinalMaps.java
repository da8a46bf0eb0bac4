package com.apptimize;

class EnumOrdinalMaps {
	static final int[] eventCategoryOrdinals = new int[EventCategory2.values().length];
	static {
		try {
			eventCategoryOrdinals[EventCategory2.STANDARD.ordinal()] = 1;
		}
		catch (NoSuchFieldError ignore) {
		}
		try {
			eventCategoryOrdinals[EventCategory2.CUSTOM.ordinal()] = 2;
		}
		catch (NoSuchFieldError ignore) {
		}
		try {
			eventCategoryOrdinals[EventCategory2.INTERNAL.ordinal()] = 3;
		}
		catch (NoSuchFieldError ignore) {
		}
		try {
			eventCategoryOrdinals[EventCategory2.SYSTEM.ordinal()] = 4;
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
