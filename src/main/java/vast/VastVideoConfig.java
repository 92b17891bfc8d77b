/*
 * What a VAST document says about one linear video ad, plus the disk path of its cached media
 * file. VideoCacheDownloader fills it; the video views read it and report playback events through
 * the handle methods, which send the matching tracking URLs. A tracker is sent once, except pause
 * and resume trackers, which are repeatable. Serializable so it can travel in an Intent or Bundle.
 */
package vast;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.tracking.Message;
import kr.evmeza.santa.log.MLog;
import request.TrackingRequester;

public class VastVideoConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public String videoPath;
    public String clickThroughUrl;
    /** The VAST Duration in ms, 0 when absent. */
    public int duration;
    public boolean skipEnabled;
    /** Milliseconds of playback before the ad may be closed, when skipEnabled. */
    public int skipTimer;

    public final ArrayList<Message> impressionTrackers = new ArrayList<>();
    public final ArrayList<Message> clickTrackers = new ArrayList<>();
    /** Tracking URLs by VAST event name, e.g. "start" or "closeLinear". */
    public final HashMap<String, ArrayList<Message>> eventTrackers = new HashMap<>();

    public String getVideoPath() {
        return videoPath;
    }

    public void addEventTracker(String event, String url) {
        boolean repeatable = "pause".equals(event) || "resume".equals(event);
        Message message = repeatable ? new Message(url, Boolean.TRUE) : new Message(url);
        ArrayList<Message> list = eventTrackers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            eventTrackers.put(event, list);
        }
        list.add(message);
    }

    /** Also sends the VAST impression trackers. */
    public void handleStart(Context context, int positionMs) {
        send(context, "impression", impressionTrackers, positionMs);
        send(context, "start", eventTrackers.get("start"), positionMs);
    }

    public void handlePause(Context context, int positionMs) {
        send(context, "pause", eventTrackers.get("pause"), positionMs);
    }

    public void handleResume(Context context, int positionMs) {
        send(context, "resume", eventTrackers.get("resume"), positionMs);
    }

    public void handleSkip(Context context, int positionMs) {
        send(context, "skip", eventTrackers.get("skip"), positionMs);
    }

    public void handleComplete(Context context, int positionMs) {
        send(context, "complete", eventTrackers.get("complete"), positionMs);
    }

    /** Sends both the close and the closeLinear trackers. */
    public void handleClose(Context context, int positionMs) {
        send(context, "close", eventTrackers.get("close"), positionMs);
        send(context, "closeLinear", eventTrackers.get("closeLinear"), positionMs);
    }

    public void handleClick(Context context, int positionMs) {
        send(context, "click", clickTrackers, positionMs);
    }

    private static void send(Context context, String event, List<Message> trackers, int positionMs) {
        if (trackers == null) return;
        for (Message tracker : trackers) {
            if (tracker.isCompleted() && !tracker.isRepeatable()) continue;
            tracker.markCompleted();
            MLog.d("VAST " + event + " at " + positionMs + " ms: " + tracker.getContent());
            TrackingRequester.sendTracking(context, tracker.getContent());
        }
    }
}
