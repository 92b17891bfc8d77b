/*
 * Fires tracking GETs and only logs their outcome. Constructing a TrackingRequester stores the URL
 * in the static trackingUrl field, while sendTracking builds its call from its own argument.
 * sendTrackingList sends one independent, asynchronous request for each non-empty URL.
 */
package request;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.core.APIAdapter;

import api.TrackingApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TrackingRequester extends BaseRequester<Void> {
    public static String trackingUrl;

    public TrackingRequester(@NonNull final Context context, String url) {
        super(context);

        trackingUrl = url;
    }

    /**
     * The new instance is discarded. Creating it sets the static URL, while neither that field nor
     * its default headers are passed to trackUrl.
     */
    public static void sendTracking(final Context context, String trackingUrl) {
        new TrackingRequester(context, trackingUrl);

        // Both callbacks only log, so failures are neither retried nor reported to the caller.
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                MLog.d("RequestTracking", "onResponse : "+response.code()+", trackingUrl : "+trackingUrl);
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                MLog.d("RequestTracking", "onFailure : "+t.getMessage());
            }
        };
        final TrackingApi trackingApi = APIAdapter.retrofit(context, TrackingApi.class);
        // The call takes this call's own URL, which another thread cannot overwrite.
        final Call<Void> call = trackingApi.trackUrl(trackingUrl);

        call.enqueue(callback);
    }

    public static void sendTrackingList(final Context context, @Nullable final List<String> trackingList) {
        // A null list or a null context makes the whole call a no-op.
        if (trackingList == null || context == null) {
            return;
        }

        for (String trackingUrl : trackingList) {
            // Null and empty entries are skipped rather than sent.
            if (TextUtils.isEmpty(trackingUrl)) {
                continue;
            }

            sendTracking(context, trackingUrl);
        }
    }

}
