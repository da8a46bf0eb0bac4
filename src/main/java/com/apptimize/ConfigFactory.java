/*
 * Reads the first clipboard item as text, trims it and stores it as the holder's hash. An empty
 * clipboard leaves the hash unchanged, and the same holder is returned either way.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the pairing information: the config hash the developer copied to the device's clipboard.
 */
final class ConfigFactory {

    static ConfigHolder loadConfig(Context context, ConfigHolder config) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // coerceToText also turns a URI or intent item into text, so any kind of first item is
            // read.
            config.hash = clip.getItemAt(0).coerceToText(context).toString().trim();
        }
        return config;
    }
}
