/*
 * Requests an ad for adUnitId and turns the response into listener callbacks, walking a
 * server-supplied mediation list when there is no fill. loadAd passes this object to AdRequester
 * as the Retrofit callback, so onResponse or onFailure choose between notifyLoaded and handleNoAd.
 * handleNoAd and finishMediation call each other. Each no-ad result takes the next enabled
 * mediation, and finishing one sends its trackers and, on failure, moves to the next. adData,
 * mediationQueue, currentMediation and noAdCode are the state these calls share.
 */
package ad.loader;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import kr.evmeza.santa.AdFormat;
import kr.evmeza.santa.MediationType;
import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.ads.OnAdListener;
import kr.evmeza.santa.ads.OnAdMediationListener;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.core.interceptor.TestInterceptor;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.network.data.res.Mediation;
import kr.evmeza.santa.utils.VideoUtils;
import request.AdRequester;
import request.TrackingRequester;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdLoader implements Callback<AdResData> {

    public Context context;

    public AdRequester request;
    public AdResData adData;
    public String adUnitId;

    public OnAdListener listener;
    public HashMap<String, Boolean> enabledMediations; //Key값만 사용
    /**
     * Built on the first no-ad result of a load and consumed with poll. Null means not built yet,
     * which differs from built and empty.
     */
    public LinkedList<Mediation> mediationQueue;
    /**
     * The last reason given to handleNoAd. finishMediation reuses it when a mediation fails, and
     * NONE there becomes NO_FILL.
     */
    public NoAdCode noAdCode = NoAdCode.NONE;
    public Location location;

    public Mediation currentMediation;

    public AdLoader(@NonNull Context context) {
        this.context = context;
        request = new AdRequester(context);
    }

    public void loadAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            String errorMessage = "Can't load an ad in this ad view because the ad unit ID is not set. Did you forget to call setAdUnitId()?";
            MLog.d(errorMessage);
            return;
        }

        request.adUnitId = adUnitId;
        request.updateLocation(location);

        // Test interceptor (not attached to the request)
        TestInterceptor interceptor = new TestInterceptor(context);
        interceptor.setCode(200);
        interceptor.setBody("application/json; charset=utf-8", "{\n" +
                "    \"result_code\": 204,\n" +
                "    \"mediations\": [\n" +
                "        {\n" +
                "        \"index\": 1,\n" +
                "        \"md_id\": \"adfit\",\n" +
                "        \"ad_format\": \"interstitial\",\n" +
                "        \"next_url\": \"https://example.com/adfit/interstitial\"\n" +
                "        },\n" +
                "        {\n" +
                "        \"index\": 2,\n" +
                "        \"md_id\": \"admob\",\n" +
                "        \"ad_format\": \"native\",\n" +
                "        \"next_url\": \"https://example.com/admob/native\"\n" +
                "        },\n" +
                "        {\n" +
                "        \"index\": 3,\n" +
                "        \"md_id\": \"fan\",\n" +
                "        \"ad_format\": \"rewarded_video\",\n" +
                "        \"next_url\": \"https://example.com/fan/rewarded_video\"\n" +
                "        }\n" +
                "    ]\n" +
                "}");

        request.requestAd(this);

        // Clearing the chain makes the next no-ad result rebuild the queue from the new response
        // instead of continuing the old one.
        mediationQueue = null;
        currentMediation = null;
    }

    public final void configureInstl() {
        request.adRequestData.setInstl(1);
    }

    @Override
    public void onResponse(@NonNull Call<AdResData> call, Response<AdResData> response) {
        Objects.requireNonNull(call, "call == null");
        Log.d("RETROFIT", "RESPONSE " + response.toString());
        // adData is stored before the status checks so handleNoAd can read mediations from a
        // non-200 body.
        adData = response.body();

        // Retrofit gives a null body for HTTP 204, so this no-fill brings no mediation list; only
        // a queue built earlier in this load is walked on.
        if (response.code() == 204) { //no content
            handleNoAd(NoAdCode.NO_FILL);
            return;
        }

        // A parsed body whose result_code is not 200 still counts as no fill. For example, a body
        // with result_code 204 and three mediations lands here, and handleNoAd queues those whose
        // type is enabled.
        if (adData != null && adData.getResultCode() != 200) {
            handleNoAd(NoAdCode.NO_FILL);
            return;
        }

        if (adData == null || adData.getAdFormat() == AdFormat.UNKNOWN)
            handleNoAd(NoAdCode.BAD_BODY);
        else {
            notifyLoaded();
        }
    }

    @Override
    public void onFailure(@NonNull Call<AdResData> call, Throwable t) {
        Log.d("RETROFIT", "Error " + t.toString());
        // A failed call has no body, so an earlier response's mediation list is not walked again.
        adData = null;
        handleNoAd(NoAdCode.NO_FILL);
    }

    /**
     * A VIDEO format without ExoPlayer throws before updateAdFormats, so a rejected list changes
     * nothing. Null or empty input, or a null request, is ignored.
     */
    public final void requestFormats(AdFormat[] formats) {
        if (request != null && formats != null && formats.length > 0) {
            ArrayList<String> formatStrings = new ArrayList<>();
            for (AdFormat format : formats) {
                if (format == AdFormat.VIDEO && !VideoUtils.isExoPlayerEnable())
                    throw new IllegalArgumentException("ExoPlayer is not prepare");
                formatStrings.add(format.get());
            }
            request.updateAdFormats(formatStrings);
        }
    }

    /**
     * Without a listener nothing happens, not even the open mediation's trackers. With one, onLoad
     * fires first and then finishMediation(true) sends the request and impression trackers.
     */
    public void notifyLoaded() {
        if (listener != null) {
            listener.onLoad();
            finishMediation(true);
        }
    }

    public final void handleNoAd(NoAdCode code) {
        noAdCode = code;
        if (listener != null) {
            boolean processed = false;
            // Once built, the queue is walked on even when a SANTA reload comes back without a body.
            if ((mediationQueue != null || adData != null && adData.isMediation()) && enabledMediations != null) {
                // Built once per load, in response order, dropping entries whose type string is
                // not a key of enabledMediations.
                if (mediationQueue == null) {
                    mediationQueue = new LinkedList<>();
                    for (Mediation mediation : adData.getMediations()) {
                        MediationType type = mediation.getType();
                        if (enabledMediations.containsKey(type.toString())) //등록된 미디에이션에만 추가
                            mediationQueue.add(mediation);
                    }
                }

                if (mediationQueue.size() != 0) {
                    currentMediation = mediationQueue.poll();
                    MediationType type = currentMediation.getType();

                    // A SANTA entry asks the server again with the same unit and location and this
                    // object as callback, so its outcome re-enters onResponse.
                    if (type == MediationType.SANTA) {
                        //Ad Reload
                        if (TextUtils.isEmpty(adUnitId)) {
                            String errorMessage = "Can't load an ad in this ad view because the ad unit ID is not set. Did you forget to call setAdUnitId()?";
                            MLog.d(errorMessage);
                        } else {
                            request.adUnitId = adUnitId;
                            request.updateLocation(location);
                            request.requestAd(this);
                        }
                        processed = true;
                    } else {
                        // Other types go to the app only when the listener implements
                        // OnAdMediationListener. Otherwise the entry stays unprocessed and falls
                        // through to onNoAd.
                        if (listener != null && (listener instanceof OnAdMediationListener)) {
                            OnAdMediationListener mediationListener = (OnAdMediationListener) listener;
                            mediationListener.onMediation(type);
                            processed = true;
                        }
                    }
                }
            }

            // Reached when there is no mediation list, no entry left, or the taken entry could not
            // be handled. finishMediation(false) then sends that entry's request trackers and
            // calls handleNoAd for the next one. This stops once the queue is empty and
            // currentMediation is null.
            if (!processed) {
                listener.onNoAd(code);
                finishMediation(false);
            }
        }
    }

    /**
     * Returns at once when no mediation is open, which ends the recursion with handleNoAd. Request
     * trackers are sent on both outcomes, impression trackers only on success.
     */
    public final void finishMediation(boolean isSuccess) {

        if (currentMediation == null)
            return;

        if (currentMediation.isReqTracker())
            TrackingRequester.sendTracking(context, currentMediation.getReqTracker());

        if (isSuccess && currentMediation.isImpTracker())
            TrackingRequester.sendTracking(context, currentMediation.getImpTracker());

        currentMediation = null;

        if (!isSuccess) {
            if (noAdCode == NoAdCode.NONE)
                handleNoAd(NoAdCode.NO_FILL);
            else
                handleNoAd(noAdCode);
        }
    }

    /**
     * With the listener gone, notifyLoaded and handleNoAd ignore any response that arrives later.
     */
    public void release() {
        if (listener != null) {
            listener = null;
        }
    }
}
