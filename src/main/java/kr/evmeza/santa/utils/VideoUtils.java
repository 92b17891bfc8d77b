/*
 * Whether the app was built with ExoPlayer, which video ads need. The answer does not change while
 * the process runs, so it is looked up once.
 */
package kr.evmeza.santa.utils;

public final class VideoUtils {
    private static final String EXO_PLAYER_CLASS = "com.google.android.exoplayer2.SimpleExoPlayer";

    private static volatile Boolean exoPlayerEnabled;

    private VideoUtils() {
    }

    public static boolean isExoPlayerEnable() {
        Boolean enabled = exoPlayerEnabled;
        if (enabled == null) {
            enabled = hasClass(EXO_PLAYER_CLASS);
            exoPlayerEnabled = enabled;
        }
        return enabled;
    }

    private static boolean hasClass(final String className) {
        try {
            // Not initialized: only presence matters here.
            Class.forName(className, false, VideoUtils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
