/*
 * The device's current offset from UTC, as the ad request's z field expects it.
 */
package kr.evmeza.santa.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * The offset of the default time zone at this moment in RFC 822 form, for example "+0900";
     * daylight saving time is taken into account.
     */
    public static String getTimeZoneOffsetString() {
        // A new formatter each call: SimpleDateFormat is not thread safe and it picks up the
        // current default time zone when created.
        return new SimpleDateFormat("Z", Locale.US).format(new Date());
    }
}
