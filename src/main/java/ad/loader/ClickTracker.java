/*
 * Opens a click-through URL and fires its tracking URLs only when the link was handled. busy
 * blocks a second click while one is in progress and is cleared again before handleClick returns.
 */
package ad.loader;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import kr.evmeza.santa.utils.IntentUtils;
import request.TrackingRequester;

public final class ClickTracker {

    public boolean busy;
    public String url;
    public List<String> trackers;

    public ClickTracker() {
    }

    public ClickTracker(String url) {
        this();
        this.url = url;
    }

    public ClickTracker(String url, int mode) {
        this();
        this.url = url;
    }

    public ClickTracker(String url, List<String> trackers) {
        this(url);
        this.trackers = trackers;
    }

    public final void handleClick(Context context) {
        if (busy || TextUtils.isEmpty(url) || context == null)
            return;

        busy = true;
        // Trackers go out only when clickLink reports success; a null or empty list sends nothing.
        if (IntentUtils.clickLink(context, url))
            if (trackers != null && trackers.size() > 0)
                TrackingRequester.sendTrackingList(context, trackers);
        busy = false;
    }
}
