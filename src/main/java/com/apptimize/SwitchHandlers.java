package com.apptimize;

import android.widget.Switch;

/** Registers the properties of switches. */
final class SwitchHandlers {
    /**
     * Adds two CharSequence properties of Switch, textOn and textOff, to the module registry.
     */
    static void register(ModuleRegistry registry) {
        registry.add(new ViewProperty<CharSequence, Switch>(CharSequence.class, Switch.class, "textOn"));
        registry.add(new ViewProperty<CharSequence, Switch>(CharSequence.class, Switch.class, "textOff"));
    }
}
