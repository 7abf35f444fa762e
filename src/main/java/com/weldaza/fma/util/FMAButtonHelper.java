/*
 * Colors a button through a state list that holds one plain color drawable per state.
 */
package com.weldaza.fma.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.widget.Button;

public class FMAButtonHelper {

    /**
     * Gives the button the color, darker while pressed and faded while disabled.
     */
    public static void setButtonBackgroundColor(Button button, int color) {
        StateListDrawable background = new StateListDrawable();
        // States are matched in the order they are added, so disabled comes before pressed and the
        // empty state set last catches everything else.
        background.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(ColorHelper.adjustAlpha(color, 0.4f)));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(darker(color)));
        background.addState(new int[]{}, new ColorDrawable(color));
        ViewCompat.setBackground(button, background);
    }

    private static int darker(int color) {
        // Scales each channel to three quarters and makes the color opaque, e.g. red 200 becomes
        // 150.
        return Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
    }
}
