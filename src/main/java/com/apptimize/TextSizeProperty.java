/*
 * Property that sets a TextView's text size from a Float, always treating the value as pixels.
 * getSetter reflectively finds a public TextView method taking (int, float) under a stored name.
 * apply calls setTextSize directly with COMPLEX_UNIT_PX.
 */
package com.apptimize;

import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;

final class TextSizeProperty extends ViewProperty<Float,TextView>
{
    TextSizeProperty(Class<?> valueClass, Class<?> viewClass, String variable)
    {
        super(valueClass, viewClass, variable);
    }

    @Override
    public Method getSetter() throws NoSuchMethodException
    {
        // Parameter types must match exactly, or getMethod throws NoSuchMethodException.
        return android.widget.TextView.class.getMethod(methodName,
                                                       int.class, float.class);
    }

    @Override
    public void apply(android.widget.TextView view, Float value)
    {
        // With the unit fixed to pixels, 24f gives 24 physical pixels whatever the screen density
        // or font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    /**
     * Assigned during class initialisation, so it is set before getSetter can run.
     */
    private static final String methodName = decode("");

    // strings are stored XOR-masked and unmasked at class load
    private static String decode(String encoded)
    {
        // Each char is XORed with one of five keys chosen by its index mod 5, then interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
