/*
 * Loads a full-screen ad and shows it in MotiviActivity. A successful load marks the ad ready. For
 * the video format the creative is first cached to disk, and the load completes only when a parsed
 * VAST config comes back. show() registers eventReceiver and starts the activity with adData and
 * adIdentifier. The receiver turns broadcasts that carry the same identifier into listener calls
 * or a no-ad result, and unregisters itself on dismiss or failure.
 */
package ad.loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vast.VastVideoConfig;

import java.util.ArrayList;

import video.VideoCache;
import download.VideoCacheDownloader;
import kr.evmeza.santa.AdFormat;
import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.ads.MotiviActivity;
import kr.evmeza.santa.ads.view.NativeViewBinder;
import kr.evmeza.santa.cache.CacheService;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.api.NetworkUtils;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.MotivInterface;
import kr.evmeza.santa.utils.Utils;

import request.TrackingRequester;

import retrofit2.Call;
import retrofit2.Response;

public final class InterstitialAd extends AdLoader {

    //필수 광고 로드 상태
    public enum LoadState {
        AD_READY, NOT_READY
    }

    public long loadTimeMillis;
    /**
     * -1 means no identifier; the receiver ignores every broadcast while it is -1.
     */
    public long adIdentifier = -1L;
    /**
     * NOT_READY until the load completes (for video, after the download); show() starts the
     * activity only in AD_READY and returns false otherwise.
     */
    public LoadState state;
    /**
     * Set only by a successful video download; show() refuses a video ad without it.
     */
    public VastVideoConfig videoConfig;
    public NativeViewBinder nativeBinder;

    public InterstitialAd(@NonNull Context context) {
        super(context);
        // Marks the request as interstitial before any loadAd can send it.
        configureInstl();
        state = LoadState.NOT_READY;
        adIdentifier = Utils.generateUniqueId();
    }

    public InterstitialAd(@NonNull Context context, String adUnitId) {
        this(context);
        this.adUnitId = adUnitId;
    }

    @Override
    public final void loadAd() {
        // Offline, the load is dropped with no listener callback.
        if (!NetworkUtils.isConnected(context)) {
            MLog.d("Can't load an ad because there is no network connectivity.");
            return;
        }
        state = LoadState.NOT_READY;
        super.loadAd();
    }

    @Override
    public final void onResponse(@NonNull Call<AdResData> call, Response<AdResData> response) {
        super.onResponse(call, response);
        // super.onResponse has already run notifyLoaded, so for non-video formats onLoad fires
        // before this timer is set. The timer is still in adData when show() hands it to the
        // activity; a timer of 5 is stored as 5000.
        if (adData != null && adData.getResultCode() == 200) { //파업 광고의 경우 Interstitial timer 세팅

            int timer = request.adRequestData.getTimer();
            if (timer > 0)
                adData.setInstlTimer(timer * 1000);
        }
    }


    @MotivInterface
    public final void setNativeBinder(NativeViewBinder nativeBinder) {

        // Base assets go into later requests only when the binder lists at least one; the binder
        // is kept either way for show().
        if (request != null && nativeBinder != null) {
            ArrayList<String> baseAssets = nativeBinder.getBaseAssets();

            if (baseAssets.size() > 0) {
                request.adRequestData.setBaseAssets(baseAssets);
            }
        }

        this.nativeBinder = nativeBinder;
    }

    @Override
    public final void notifyLoaded() {
        // A video ad becomes ready only once its download has finished.
        loadTimeMillis = System.currentTimeMillis();
        if (adData.getAdFormat() == AdFormat.VIDEO) { //파업 Video의 경우에만 Disk Cache 진행
            // If the disk cache cannot be set up, the load ends as VIDEO_CACHE_ERROR through
            // handleNoAd.
            if (CacheService.initializeDiskCache(context)) {
                VideoCacheDownloader.getInstance(context).download(adData.getAdm(), new VideoCache.VideoLoadCallback() {
                    @Override
                    public final void onVideoLoaded(@Nullable VastVideoConfig vastVideoConfig) {
                        if (vastVideoConfig == null) {
                            handleNoAd(NoAdCode.VIDEO_DOWNLOAD_ERROR);
                        } else {
                            InterstitialAd.this.videoConfig = vastVideoConfig;

                            //Skip 설정에 Interstitial timer 값 사용
                            int timer = adData.getInstlTimer();
                            vastVideoConfig.skipEnabled = timer > 0;
                            vastVideoConfig.skipTimer = timer;
                            // Calls AdLoader.notifyLoaded directly, because this override would
                            // start the download again.
                            state = LoadState.AD_READY;
                            InterstitialAd.super.notifyLoaded();
                        }
                    }
                }, adData, context);
            } else {
                NoAdCode code = NoAdCode.VIDEO_CACHE_ERROR;
                MLog.e(code.getErrorMessage());
                handleNoAd(code);
            }
        } else {
            state = LoadState.AD_READY;
            super.notifyLoaded();
        }
    }

    @MotivInterface
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public final boolean show() {
        switch (state) {
            case AD_READY:
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("kr.evmeza.snata.interstitial.show");
                intentFilter.addAction("kr.evmeza.snata.interstitial.dismiss");
                intentFilter.addAction("kr.evmeza.snata.interstitial.click");
                intentFilter.addAction("kr.evmeza.snata.interstitial.fail");
                // From API 33 the receiver is registered as not exported, so only broadcasts from
                // this app reach it; older versions lack that overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    context.registerReceiver(eventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                else
                    context.registerReceiver(eventReceiver, intentFilter);
                Intent intent = new Intent(context, MotiviActivity.class);
                // Outside an Activity, startActivity needs a new task.
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("data", adData);
                // eventReceiver reacts only to broadcasts whose Identifier extra equals this
                // value, so several instances can be registered at once.
                intent.putExtra("Identifier", adIdentifier);

                if (adData.getAdFormat() == AdFormat.NATIVE)
                    intent.putExtra("nbinder", nativeBinder);
                // A video ad without a cached config returns false before the activity starts, and
                // takes back the receiver that no activity will answer.
                if (adData.getAdFormat() == AdFormat.VIDEO) {
                    if (videoConfig != null) {
                        intent.putExtra("vast_video_config", videoConfig);
                    } else {
                        context.unregisterReceiver(eventReceiver);
                        return false;
                    }
                }
                context.startActivity(intent);
                return true;
        }
        return false;
    }

    @MotivInterface
    @Override
    public final void release() {
        super.release();

        // Unregistering fails if show() never ran or the receiver already removed itself on
        // dismiss or failure. The exception is caught and logged.
        try {
            if (context != null)
                context.unregisterReceiver(eventReceiver);
        } catch (Exception e) {
            MLog.d("Failed to unregister screen state broadcast receiver (never registered).");
        }
    }

    public final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {

            if (adIdentifier == -1L || intent == null)
                return;

            long identifier = intent.getLongExtra("Identifier", -1L);

            // -1 is the default for a missing extra, so broadcasts without Identifier are ignored.
            if (identifier != -1L && identifier == adIdentifier) {
                String action = intent.getAction();

                // Dismiss removes the receiver; show and click only forward to the listener.
                if ("kr.evmeza.snata.interstitial.dismiss".equals(action)) {
                    InterstitialAd.this.context.unregisterReceiver(eventReceiver);
                    return;
                }

                if ("kr.evmeza.snata.interstitial.show".equals(action)) {
                    // Impression trackers go out once per response, as for inline ads.
                    if (adData != null && adData.isImpTrackers() && !adData.isImpressionRequested()) {
                        adData.setImpressionRequested(true);
                        TrackingRequester.sendTrackingList(InterstitialAd.this.context, adData.getImpTrackers());
                    }
                    if (listener != null)
                        listener.onShow();
                    return;
                }

                if ("kr.evmeza.snata.interstitial.click".equals(action)) {
                    if (listener != null)
                        listener.onClick();
                    return;
                }

                // A show failure goes through handleNoAd, so a mediation list from the last
                // response may still be tried.
                if ("kr.evmeza.snata.interstitial.fail".equals(action)) {
                    handleNoAd(NoAdCode.FULLSCREEN_SHOW_ERROR);
                    InterstitialAd.this.context.unregisterReceiver(eventReceiver);
                }
            }
        }
    };
}
