/*
 * The orientation an ad creative asks for in the response's "o" field.
 */
package kr.evmeza.santa.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public enum CreativeOrientation {
    PORTRAIT,
    LANDSCAPE,
    /** Whatever orientation the device is in when the ad shows. */
    DEVICE;

    /**
     * "p" or "portrait", "l" or "landscape", "d" or "device", in any case and with surrounding
     * blanks ignored. Null, blank and unknown values give DEVICE.
     */
    @NonNull
    public static CreativeOrientation fromHeader(@Nullable final String orientation) {
        if (orientation == null) {
            return DEVICE;
        }
        switch (orientation.trim().toLowerCase(Locale.US)) {
            case "p":
            case "portrait":
                return PORTRAIT;
            case "l":
            case "landscape":
                return LANDSCAPE;
            case "d":
            case "device":
            default:
                return DEVICE;
        }
    }
}
