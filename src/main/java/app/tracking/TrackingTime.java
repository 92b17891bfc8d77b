/*
 * Adds a millisecond offset to a message and orders messages by it. Static helpers check and
 * convert "hh:mm:ss(.mmm)" text into that offset.
 */
package app.tracking;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.regex.Pattern;

import kr.evmeza.santa.utils.Preconditions;

public final class TrackingTime extends Message implements Comparable<TrackingTime> {
    public static Pattern timePattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(\\.\\d{3})?");

    @SerializedName("tracking_ms")
    @Expose
    public final int trackingMs;

    /**
     * The offset must be zero or more, which also keeps the subtraction in compareTo from
     * overflowing.
     */
    public TrackingTime(String content, int trackingMs, int unused) {
        super(content);
        Preconditions.checkArgument(trackingMs >= 0);
        this.trackingMs = trackingMs;
    }

    public TrackingTime(@NonNull String content, int trackingMs) {
        this(content, trackingMs, 0);
    }

    public static boolean isTimeFormat(String s) {
        return !TextUtils.isEmpty(s) && timePattern.matcher(s).matches();
    }

    /**
     * Splits on colons and sums hours, minutes and fractional seconds in milliseconds, e.g.
     * "00:01:30.5" gives 60000 + 30500 = 90500. Returns null for null input or when there are not
     * exactly three parts; non-numeric parts throw NumberFormatException.
     */
    public static @Nullable
    Integer parseTime(@Nullable String str) {
        if (str == null) {
            return null;
        }

        // "05:56:54.738"
        String[] times = str.split(":");
        if (times.length != 3) {
            return null;
        }

        int hour = Integer.parseInt(times[0]) * 60 * 60 * 1000;
        int minutes = Integer.parseInt(times[1]) * 60 * 1000;
        int seconds = (int) (Float.parseFloat(times[2]) * 1000);
        return hour + minutes + seconds;
    }

    /**
     * Negative when this offset is earlier, so sorting puts the earliest entry first.
     */
    @Override
    public int compareTo(@NonNull TrackingTime o) {
        return trackingMs - o.trackingMs;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%dms: %s", trackingMs, getContent());
    }
}
