/*
 * Adds a Boolean "checked" property to the registry for every CompoundButton, such as a check box
 * or a switch.
 */
package com.apptimize;

import android.widget.CompoundButton;

/** Registers the properties of compound buttons. */
final class ButtonHandlers {
    static void register(ModuleRegistry registry) {
        registry.add(new ViewProperty<Boolean, CompoundButton>(boolean.class, CompoundButton.class, "checked"));
    }
}
