package com.apptimize;

/**
 * A setting that the {@link SettingsStore} keeps, with the parser that reads its stored form.
 */
class SettingEntry<T> {
    private ValueParser<T> codec;
    private Setting<T> setting;

    SettingEntry(AccessMarker marker) {
    }

    static <T> ValueParser<T> _access$200(SettingEntry<T> entry) {
        return entry.codec;
    }

    static <T> ValueParser<T> _access$202(SettingEntry<T> entry, ValueParser<T> codec) {
        return entry.codec = codec;
    }

    static <T> Setting<T> _access$300(SettingEntry<T> entry) {
        return entry.setting;
    }

    static <T> Setting<T> _access$302(SettingEntry<T> entry, Setting<T> setting) {
        return entry.setting = setting;
    }
}
