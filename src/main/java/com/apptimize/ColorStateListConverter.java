/*
 * Converts between RGB components and Android ColorStateList values for the generic
 * ColorConverter. A list built from components holds one color for all states. Reading a list back
 * uses only its default color, split into red, green, blue and alpha.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * Helper for interpreting Android's color state list color values.
 */
public class ColorStateListConverter extends ColorConverter<ColorStateList> {

    @Override
    protected ColorStateList fromRgb(int r, int g, int b) {
        // Color.rgb produces a fully opaque color, so a value built here always has alpha 255.
        return ColorStateList.valueOf(Color.rgb(r, g, b));
    }

    @Override
    protected int[] toComponents(ColorStateList val) {
        int count = ColorCounter.count;

        // Only the default color is read, so colors for other states do not affect the result.
        final int defColor = val.getDefaultColor();
        final int resR = Color.red(defColor);
        final int resG = Color.green(defColor);
        final int resB = Color.blue(defColor);
        final int resA = Color.alpha(defColor);

        // Order is red, green, blue, alpha; for example, opaque red gives {255, 0, 0, 255}.
        final int[] result = new int[]{resR, resG, resB, resA};
        if (Logger.counting) {
            count++;
            ColorCounter.count = count;
        }
        return result;
    }

    @Override
    public Class<ColorStateList> getValueClass() {
        return ColorStateList.class;
    }
}
