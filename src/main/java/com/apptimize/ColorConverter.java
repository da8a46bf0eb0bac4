/*
 * Each subclass fixes T and reports it through getValueClass, alongside the conversions in both
 * directions.
 */
package com.apptimize;

/** Turns a color value of type T into its red, green, blue and alpha parts and builds one from red, green and blue. */
abstract class ColorConverter<T> {
    protected abstract T fromRgb(int r, int g, int b);

    protected abstract int[] toComponents(T val);

    public abstract Class<T> getValueClass();
}
