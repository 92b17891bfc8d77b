/*
 * Opens a click-through URL or deep link in whatever app handles it. The link is resolved through
 * the PackageManager first, so a link nothing can open reports false instead of failing silently.
 */
package kr.evmeza.santa.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import kr.evmeza.santa.log.MLog;

public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * @return true when an activity was started for the link, false when the link is empty or no
     * installed app can open it.
     */
    public static boolean clickLink(final Context context, final String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        // Outside an Activity, startActivity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            MLog.d("No activity can open " + url);
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            MLog.d("Could not open " + url + ": " + e);
            return false;
        }
    }
}
