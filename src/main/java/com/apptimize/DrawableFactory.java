/*
 * Turns an Android Drawable into a DrawableWrapper whose kind depends on the concrete type found
 * after DrawableInfo unwraps it. A null input gives an empty wrapper. Bitmap, color and state-list
 * drawables each get their own wrapper, and any other type throws UnsupportedDrawableException.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.util.ArrayList;

public class DrawableFactory {
    private static final String unsupportedMessage;

    public static DrawableWrapper wrap(final Drawable drawable) {
        if (drawable == null) {
            return new EmptyDrawableWrapper();
        }

        // Info is read from the drawable as passed in, but the type checks below run on the
        // unwrapped result, so the wrapper gets both.
        DrawableInfo info = DrawableInfo.from(drawable);
        Drawable wrappedDrawable = DrawableInfo.unwrap(drawable);

        if (wrappedDrawable instanceof BitmapDrawable) {
            return new BitmapWrapper(info, (BitmapDrawable)wrappedDrawable);
        } else if (wrappedDrawable instanceof ColorDrawable) {
            // ColorDrawable.getColor() exists only from API 11 (Honeycomb), so older devices throw
            // UnsupportedApiException instead of getting a color wrapper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return new ColorWrapper(info, ((ColorDrawable)wrappedDrawable).getColor());
            } else {
                throw new UnsupportedApiException(unsupportedMessage);
            }
        } else if (wrappedDrawable instanceof StateListDrawable) {
            // The state-list wrapper is handed a new, empty ArrayList of DrawableWrapper.
            return new StateListWrapper(info, (StateListDrawable) wrappedDrawable, new ArrayList<DrawableWrapper>());
        } else {
            throw new UnsupportedDrawableException(wrappedDrawable);
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Uses the same scheme as the other decoders, an XOR with five masks cycling by index mod
        // 5, but with this class's own mask values.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    static {
        // The exception message is decoded once at class initialisation and reused for every
        // pre-Honeycomb failure.
        unsupportedMessage = decode("");
    }
}
