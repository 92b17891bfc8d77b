/*
 * Maps a server format string to an ad format, falling back to UNKNOWN.
 */
package kr.evmeza.santa;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 배너타입
 */
public enum AdFormat {
    UNKNOWN(""), HTML("HTML"), NATIVE("NATIVE"), VIDEO("VAST");

    private final String format;

    private AdFormat(String format) {
        this.format = format;
    }

    /**
     * Upper-cases the input before matching, so "vast" yields VIDEO while "video" yields UNKNOWN.
     * Null or empty input also yields UNKNOWN.
     */
    public static AdFormat get(String format) {
        if (!TextUtils.isEmpty(format)) {
            for (AdFormat af : AdFormat.values()) {
                if (af.format.equals(format.toUpperCase(Locale.ROOT))) {
                    return af;
                }
            }
        }
        return AdFormat.UNKNOWN;
    }

    public String get() {
        return this.format;
    }
}
