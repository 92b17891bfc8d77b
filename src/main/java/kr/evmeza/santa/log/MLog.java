/*
 * The library's log: debug and error lines to android.util.Log under one tag unless a tag is given.
 */
package kr.evmeza.santa.log;

import android.util.Log;

public final class MLog {
    public static final String TAG = "SantaAds";

    private MLog() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag != null ? tag : TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag != null ? tag : TAG, String.valueOf(msg));
    }
}
