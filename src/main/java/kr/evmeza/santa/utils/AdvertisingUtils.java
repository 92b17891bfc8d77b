/*
 * Reads the Google advertising id and the limit-ad-tracking choice into ClientMetadata. The read
 * binds to Google Play services and blocks, so it runs on its own thread and the request that
 * started it goes out without the id. Without Play services (Robolectric included) it only logs,
 * the id stays unset and the next request tries again.
 */
package kr.evmeza.santa.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.evmeza.santa.common.ClientMetadata;
import kr.evmeza.santa.log.MLog;

public final class AdvertisingUtils {
    /** The uid type of a Google advertising id. */
    public static final String UID_TYPE_ADID = "adid";

    private static final AtomicBoolean fetching = new AtomicBoolean(false);

    private AdvertisingUtils() {
    }

    /**
     * Starts reading the advertising info on a background thread and returns at once. While one
     * read runs, further calls do nothing.
     */
    public static void fetch(final Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (!fetching.compareAndSet(false, true)) {
            return;
        }
        final Thread thread = new Thread(() -> {
            try {
                fetchBlocking(appContext);
            } finally {
                fetching.set(false);
            }
        }, "SantaAdvertisingId");
        thread.setDaemon(true);
        thread.start();
    }

    /** Must not run on the main thread, where AdvertisingIdClient throws. */
    private static void fetchBlocking(final Context context) {
        final AdvertisingIdClient.Info info;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            MLog.d("Google Play services is not available; no advertising id: " + e);
            return;
        } catch (IOException | IllegalStateException e) {
            // IllegalStateException also covers a manifest without the Play services version.
            MLog.d("Could not read the advertising id: " + e);
            return;
        } catch (RuntimeException | LinkageError e) {
            // For instance an app built without play-services-ads-identifier.
            MLog.d("Advertising id client unavailable: " + e);
            return;
        }

        if (info == null || TextUtils.isEmpty(info.getId())) {
            MLog.d("Google Play services returned no advertising id.");
            return;
        }
        ClientMetadata.getInstance(context)
                .setAdvertisingInfo(info.getId(), UID_TYPE_ADID, info.isLimitAdTrackingEnabled());
    }
}
