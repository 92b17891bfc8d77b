/*
 * Extends the loader for a banner view. Each response fills the view and schedules the next loadAd
 * on a main-thread handler, with an interval that grows after failures and resets after success.
 * Visibility changes and ScreenStateReceiver, which loadAd registers once, pause and resume
 * refresh. release stops scheduling and unregisters the receiver.
 */
package ad.loader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.evmeza.santa.ads.view.SantaAdView;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.api.NetworkUtils;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.ViewUtils;

import retrofit2.Call;
import retrofit2.Response;

public final class BannerAd extends AdLoader {

    public final SantaAdView adView;
    public int visibility;

    public final Handler handler;
    public final Runnable refreshRunnable;
    /**
     * Backoff exponent: 1 after a success, raised by one on each failed or offline attempt.
     */
    public int refreshAttempt = 1;
    public boolean started;
    public boolean refreshEnabled = true;
    public boolean refreshEnabledBeforePause = true;
    public int refreshTimeMillis;
    public ScreenStateReceiver screenReceiver;

    public BannerAd(@NonNull Context context, @Nullable SantaAdView adView) {
        super(context);
        this.adView = adView;
        handler = new Handler(Looper.getMainLooper());
        // A refresh simply calls loadAd again, so it repeats the network check and a full request.
        refreshRunnable = this::loadAd;

        if (adView.isInEditMode()) {
            return;
        }
        NetworkUtils.setUserAgent(context);
        adView.setHorizontalScrollBarEnabled(false);
        adView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public final void loadAd() {
        // refreshTimeMillis stays 0 until a 200 result, so an offline first load schedules no
        // retry.
        if (!NetworkUtils.isConnected(context)) {
            MLog.d("Can't load an ad because there is no network connectivity.");
            refreshAttempt++;
            scheduleRefresh();
            return;
        }

        started = true;
        // Registered only on the first connected load; the null check keeps later refreshes from
        // registering it again.
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver(this);
            final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(screenReceiver, filter);
        }
        super.loadAd();
    }

    @Override
    public final void onResponse(@NonNull Call<AdResData> call, Response<AdResData> response) {
        super.onResponse(call, response);

        if (adData != null && adData.getResultCode() == 200) //광고일 경우에만
            adView.setAdData(adData);

        int responseCode = response.code();
        if (adData != null && adData.getResultCode() == 200) { //광고일 경우에만
            // The interval changes only on a 200 result; other responses keep the previous one,
            // and a non-positive interval turns refresh off. A pause or release while the request
            // was out keeps it off; resumeRefresh then schedules with the new interval.
            refreshTimeMillis = adData.getRefreshTimeMillis();
            refreshEnabled = refreshEnabled && refreshTimeMillis > 0;
        }

        if (refreshEnabled && refreshTimeMillis > 0) {
            // This checks the HTTP status, not result_code, so an HTTP 204 no-fill lengthens the
            // next interval.
            if (responseCode != 200) {
                // Increment the interval in which refresh attempts are made.
                refreshAttempt++;
            } else {
                // Reset the interval in which refresh attempts are made.
                refreshAttempt = 1;
            }
        }
        scheduleRefresh();
    }

    @Override
    public final void onFailure(@NonNull Call<AdResData> call, Throwable t) {
        super.onFailure(call, t);
        // Increment the interval in which refresh attempts are made.
        refreshAttempt++;
        scheduleRefresh();
    }

    @Override
    public final void release() {
        super.release();
        setRefreshEnabled(false);
        handler.removeCallbacks(refreshRunnable);
        // unregisterReceiver throws when loadAd never registered the receiver, for example when it
        // never had a connection. The exception is caught and only logged.
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            MLog.d("Failed to unregister screen state broadcast receiver (never registered).");
        }
    }

    // --- Refresh scheduling / handling ---
    public final void scheduleRefresh() {
        // Cancel any scheduled refresh tasks.
        handler.removeCallbacks(refreshRunnable);

        // Schedule a refresh task.
        if (refreshEnabled && refreshTimeMillis > 0) {
            // Schedule a refresh based off an exponential backoff
            // (capped at 10 minutes).
            double exponentialBackoffFactor = Math.pow(1.5, refreshAttempt);
            // The factor is truncated before multiplying. With refreshTimeMillis 30000, attempts 1
            // to 4 give factors 1, 2, 3 and 5, that is 30 s, 60 s, 90 s and 150 s. Attempt 8 gives
            // 25, or 750000 ms, which the cap below cuts to 600000. After many failures a product
            // past the long range stays at Long.MAX_VALUE instead of wrapping below the cap.
            long calculatedDelay = (long) (refreshTimeMillis * Math.floor(exponentialBackoffFactor));
            long milliseconds = Math.min(600000L, calculatedDelay); // 10m
            handler.postDelayed(refreshRunnable, milliseconds);
        }
    }

    public final void pauseRefresh() {
        // The current setting is saved so resumeRefresh restores it instead of forcing refresh on.
        refreshEnabledBeforePause = refreshEnabled;
        setRefreshEnabled(false);
    }

    public final void resumeRefresh() {
        setRefreshEnabled(refreshEnabledBeforePause);
    }

    public final void onVisibilityChanged(int screenVisibility) {
        // Any value other than VISIBLE pauses. The stored value is also what ScreenStateReceiver
        // checks.
        if (ViewUtils.hasScreenVisibilityChanged(visibility, screenVisibility)) {
            visibility = screenVisibility;
            if (visibility == View.VISIBLE) {
                resumeRefresh();
            } else {
                pauseRefresh();
            }
        }
    }

    public final void setRefreshEnabled(boolean enabled) {
        // Only update if the refresh settings have changed
        if (started && this.refreshEnabled != enabled) {
            String enabledLogToken = "enabled";
            if (!enabled) {
                enabledLogToken = "disabled";
            }
            MLog.d("Refresh " + enabledLogToken + " for ad unit (" + adUnitId + ").");
        }

        this.refreshEnabled = enabled;

        // Scheduling waits until loadAd has run once with a connection, but disabling always
        // cancels a pending refresh.
        if (started && enabled) {
            scheduleRefresh();
        } else if (!enabled) {
            handler.removeCallbacks(refreshRunnable);
        }
    }
}
