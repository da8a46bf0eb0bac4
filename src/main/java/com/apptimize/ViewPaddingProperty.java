/*
 * Property that sets only a View's right padding from a Number, keeping the other three sides.
 * getSetter reflectively finds a public View method taking four ints under a stored name. apply
 * calls setPadding directly, re-reading the left, top and bottom padding first.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class ViewPaddingProperty extends ViewProperty<Number,View>
{
    ViewPaddingProperty(Class<?> valueClass, Class<?> viewClass, String variable)
    {
        super(valueClass, viewClass, variable);
    }

    @Override
    public Method getSetter() throws NoSuchMethodException
    {
        // All four parameters must be int, or getMethod throws NoSuchMethodException.
        return android.view.View.class.getMethod(methodName,
                                                 int.class, int.class, int.class, int.class);
    }

    @Override
    public void apply(android.view.View view, Number value)
    {
        // intValue truncates: with padding (4, 8, 12, 16) and value 20.7, the result is (4, 8, 20,
        // 16).
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), value.intValue(), view.getPaddingBottom());
    }

    /**
     * Assigned during class initialisation, before getSetter can run.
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
                    key = 41;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
