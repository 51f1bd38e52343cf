/*
 * Reads the system display metrics once, when the class loads, so the values don't follow later
 * rotation. dpToPx rounds: 12 dp at density 2.0 gives 24 px.
 */
package com.privoto.utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {
    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static Point screenSize = new Point(metrics.widthPixels, metrics.heightPixels);

    public static int dpToPx(float dp) {
        return Math.round(dp * metrics.density);
    }
}
