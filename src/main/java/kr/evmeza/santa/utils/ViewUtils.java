/*
 * Visibility rules for the banner: only View.VISIBLE counts as visible, and a change means the
 * visible-ness changed, so INVISIBLE to GONE is no change.
 */
package kr.evmeza.santa.utils;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static boolean isScreenVisible(final int visibility) {
        return visibility == View.VISIBLE;
    }

    public static boolean hasScreenVisibilityChanged(final int oldVisibility, final int newVisibility) {
        return isScreenVisible(oldVisibility) != isScreenVisible(newVisibility);
    }
}
