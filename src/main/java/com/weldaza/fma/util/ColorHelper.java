package com.weldaza.fma.util;

import android.graphics.Color;

public class ColorHelper {

    /**
     * @param factor the share of the color's alpha to keep, 0 to 1
     */
    public static int adjustAlpha(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }
}
