/*
 * Registers two integer properties of ProgressBar, its maximum and its current progress, with the
 * module registry passed in.
 */
package com.apptimize;

import android.widget.ProgressBar;

/** Registers the properties of progress bars. */
final class ProgressHandlers {
    static void register(ModuleRegistry registry) {
        registry.add(new ViewProperty<Integer, ProgressBar>(int.class, ProgressBar.class, "max"));
        registry.add(new ViewProperty<Integer, ProgressBar>(int.class, ProgressBar.class, "progress"));
    }
}
