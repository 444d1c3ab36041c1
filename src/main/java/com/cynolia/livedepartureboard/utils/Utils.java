/*
 * Converts density-independent pixels to whole pixels, rounding; for example, 16 dp at density 1.5
 * gives 24.
 */
package com.cynolia.livedepartureboard.utils;

import android.content.Context;

public class Utils {

    public static int dpToPx(final float dp, final Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
