/*
 * Pairs a setting with the parser for its stored form; both stay null until set, and the
 * constructor keeps nothing of its argument.
 */
package com.apptimize;

/**
 * A setting that the {@link SettingsStore} keeps, with the parser that reads its stored form.
 */
class SettingEntry<T> {
    private ValueParser<T> codec;
    private Setting<T> setting;

    SettingEntry(AccessMarker marker) {
    }

    ValueParser<T> getCodec() {
        return codec;
    }

    void setCodec(ValueParser<T> codec) {
        this.codec = codec;
    }

    Setting<T> getSetting() {
        return setting;
    }

    void setSetting(Setting<T> setting) {
        this.setting = setting;
    }
}
