/*
 * Converts density-independent pixels to screen pixels with the display's density.
 */
package kr.evmeza.santa.utils;

import android.content.Context;

public final class Dips {
    private Dips() {
    }

    public static float dipsToFloatPixels(float dips, Context context) {
        return dips * context.getResources().getDisplayMetrics().density;
    }

    public static int dipsToIntPixels(float dips, Context context) {
        return Math.round(dipsToFloatPixels(dips, context));
    }
}
