// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// types and members the app's chart package names; it draws nothing.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    /** Density-independent pixels to pixels at the screen's density. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
