/*
 * Locks a full-screen ad activity to the orientation its creative asks for.
 */
package kr.evmeza.santa.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import kr.evmeza.santa.common.CreativeOrientation;

public final class OrientationUtils {
    private OrientationUtils() {
    }

    /**
     * PORTRAIT and LANDSCAPE lock to those orientations; DEVICE locks to the one the screen has now,
     * keeping a reversed one reversed. A null activity or orientation changes nothing.
     */
    public static void lockOrientation(final Activity activity, final CreativeOrientation orientation) {
        if (activity == null || orientation == null) {
            return;
        }

        final int requested;
        switch (orientation) {
            case PORTRAIT:
                requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case LANDSCAPE:
                requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case DEVICE:
            default:
                requested = getCurrentScreenOrientation(activity);
                break;
        }
        activity.setRequestedOrientation(requested);
    }

    /**
     * The ActivityInfo orientation matching the screen now: the configuration tells portrait from
     * landscape and the display rotation tells whether it is reversed.
     */
    static int getCurrentScreenOrientation(final Activity activity) {
        final int orientation = activity.getResources().getConfiguration().orientation;
        // Whatever the device's natural orientation, ROTATION_0 and ROTATION_90 give the plain
        // portrait or landscape and ROTATION_180 and ROTATION_270 the reversed one: a phone is
        // portrait at 0 and 180 and landscape at 90 and 270, a tablet the other way round.
        final int rotation = getRotation(activity);
        final boolean reversed = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return reversed
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return reversed
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Square or undefined: let the system hold whatever rotation the screen has now.
        return ActivityInfo.SCREEN_ORIENTATION_LOCKED;
    }

    private static int getRotation(final Activity activity) {
        final WindowManager windowManager = activity.getWindowManager();
        final Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
        return display != null ? display.getRotation() : Surface.ROTATION_0;
    }
}
