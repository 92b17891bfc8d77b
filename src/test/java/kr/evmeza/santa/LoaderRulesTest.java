/* Rules of the loaders: format and mediation lookups, the mediation queue, banner backoff and pause/resume, request keys, location, ClickTracker. */
package kr.evmeza.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import ad.loader.BannerAd;
import ad.loader.ClickTracker;
import kr.evmeza.santa.ads.SantaInterstitialAd;
import kr.evmeza.santa.ads.view.NativeAsset;
import kr.evmeza.santa.ads.view.SantaAdView;
import request.AdRequester;

@RunWith(RobolectricTestRunner.class)
public class LoaderRulesTest extends HostSupport {

    /**
     * Builds an HTML banner view for the unit, attaches the recorder and starts a load with only
     * the given mediation types enabled; called with no types, the enabled list is an empty array.
     */
    private SantaAdView started(String unit, Recorder recorder, MediationType... types) {
        SantaAdView adView = adView(context, unit, "HTML");
        adView.setOnAdListener(recorder);
        adView.setMediaitonType(types);
        adView.loadAd();
        return adView;
    }

    /**
     * Robolectric reports the next main-looper task as a time on the uptime clock, so subtracting
     * SystemClock.uptimeMillis gives the delay that was asked for. The looper is paused, so the
     * task is still queued when this reads it.
     */
    private static long nextDelay() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    /**
     * Lookup ignores case but goes by each constant's own string, so "Vast" gives VIDEO while
     * "video" does not. Empty and null input give UNKNOWN instead of throwing.
     */
    @Test
    public void adFormatGetIgnoresCaseAndMapsTheRestToUnknown() {
        assertEquals(AdFormat.HTML, AdFormat.get("html"));
        assertEquals(AdFormat.VIDEO, AdFormat.get("Vast"));
        assertEquals(AdFormat.UNKNOWN, AdFormat.get("video"));
        assertEquals(AdFormat.UNKNOWN, AdFormat.get(""));
        assertEquals(AdFormat.UNKNOWN, AdFormat.get(null));
    }

    /**
     * Any name outside the known set, and null, falls back to NOT.
     */
    @Test
    public void mediationTypeIgnoresCaseAndMapsTheRestToNot() {
        assertEquals(MediationType.ADMOB, MediationType.getMediationType("AdMob"));
        assertEquals(MediationType.SANTA, MediationType.getMediationType("SANTA"));
        assertEquals(MediationType.NOT, MediationType.getMediationType("unity"));
        assertEquals(MediationType.NOT, MediationType.getMediationType(null));
    }

    /**
     * A unit id starting with "empty" gets a bare HTTP 204 with no body, so no mediation list
     * exists even though ADFIT is enabled. The listener gets exactly one NO_FILL and nothing under
     * /track is hit.
     */
    @Test
    public void http204ReportsNoFillOnly() throws Exception {
        MediationRecorder recorder = new MediationRecorder();
        started("empty-rules", recorder, MediationType.ADFIT);
        assertTrue(await(() -> !recorder.calls.isEmpty()));
        // Lets late callbacks and tracker hits arrive, so an extra onNoAd or tracker hit would
        // fail the checks below.
        settle();
        assertEquals(Collections.singletonList("onNoAd:NO_FILL"), recorder.calls);
        assertEquals(0, hits("/track"));
    }

    /**
     * A "nofill" unit gets result_code 204 with four mediations (adfit, admob, santa, fan). Only
     * fan is enabled, so only fan's request tracker goes out. After emit(true), fan's impression
     * tracker goes out too. The total of 2 under /track/mediation shows that the disabled entries
     * sent nothing, and no onNoAd follows a success.
     */
    @Test
    public void successfulMediationSendsItsRequestAndImpressionTrackers() throws Exception {
        MediationRecorder recorder = new MediationRecorder();
        SantaAdView adView = started("nofill-rules", recorder, MediationType.FAN);
        assertTrue(await(() -> recorder.calls.contains("onMediation:fan")));
        adView.emit(true);
        assertTrue(await(() -> hits("/track/mediation/fan/imp") == 1));
        settle();
        assertEquals(1, hits("/track/mediation/fan/req"));
        assertEquals(2, hits("/track/mediation"));
        assertEquals(Collections.singletonList("onMediation:fan"), recorder.calls);
    }

    /**
     * Stopping the server also clears the ad server address property, so the second load fails.
     * The single NO_FILL after it, with no second onMediation:fan, shows that the list from the
     * first response is not walked again.
     */
    @Test
    public void failedReloadDoesNotWalkTheEarlierMediationListAgain() throws Exception {
        MediationRecorder recorder = new MediationRecorder();
        SantaAdView adView = started("nofill-rules", recorder, MediationType.FAN);
        assertTrue(await(() -> recorder.calls.contains("onMediation:fan")));
        server.stop();
        adView.loadAd();
        assertTrue(await(() -> recorder.calls.size() == 2));
        assertEquals(Arrays.asList("onMediation:fan", "onNoAd:NO_FILL"), recorder.calls);
    }

    /**
     * A listener without mediation callbacks gets NO_FILL once per enabled entry tried (admob,
     * adfit) and once more when the list runs out: 3 in all. Santa and fan are not enabled, so
     * only 2 mediation trackers are hit.
     */
    @Test
    public void plainListenerGetsNoAdForEachEnabledEntryAndAtTheEnd() throws Exception {
        Recorder recorder = new Recorder();
        started("nofill-rules", recorder, MediationType.ADMOB, MediationType.ADFIT);
        assertTrue(await(() -> hits("/track/mediation/admob/req") == 1));
        settle();
        assertEquals(1, hits("/track/mediation/adfit/req"));
        assertEquals(2, hits("/track/mediation"));
        assertEquals(Collections.nCopies(3, "onNoAd:NO_FILL"), recorder.calls);
    }

    /**
     * The delay is refreshTimeMillis times the truncated value of 1.5 raised to the attempt
     * number, capped at 600 s. For attempt 2, 1.5² = 2.25 truncates to 2, giving 60 s. For attempt
     * 4, 5.06 truncates to 5, giving 150 s. For attempt 8, 25.6 truncates to 25, giving 750 s,
     * which is capped to 600.
     */
    @Test
    public void backoffTruncatesPowersOfOneAndAHalfAndCapsAtTenMinutes() {
        BannerAd banner = new BannerAd(context, new SantaAdView(context));
        banner.refreshTimeMillis = 30000;
        int[] attempts = {1, 2, 3, 4, 8};
        long[] seconds = {30, 60, 90, 150, 600};
        for (int i = 0; i < attempts.length; i++) {
            banner.refreshAttempt = attempts[i];
            // The clock never moves, and nextDelay reads the soonest task, so the growing values
            // only match if each call leaves no earlier refresh pending.
            banner.scheduleRefresh();
            assertEquals(seconds[i] * 1000, nextDelay());
        }
    }

    /**
     * Refresh is turned off before the view goes GONE. Becoming VISIBLE again must neither turn it
     * back on nor queue a task; Duration.ZERO means the looper has nothing scheduled.
     */
    @Test
    public void resumeKeepsRefreshOffWhenItWasOffBeforeThePause() {
        BannerAd banner = new BannerAd(context, new SantaAdView(context));
        banner.started = true;
        banner.refreshTimeMillis = 30000;
        banner.setRefreshEnabled(false);
        banner.onVisibilityChanged(View.GONE);
        banner.onVisibilityChanged(View.VISIBLE);
        assertFalse(banner.refreshEnabled);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * The window goes GONE before the response arrives. The load still reports onLoad, but neither
     * the unlock broadcast nor ten minutes of clock (the backoff cap) sends a second request. Only
     * after VISIBLE, plus the 30 s refresh_time_s from the stub, does request two go out.
     */
    @Test
    public void bannerHiddenBeforeItsResponseStaysPausedThroughUnlockUntilVisible() throws Exception {
        Recorder recorder = new Recorder();
        SantaAdView adView = started("hidden", recorder);
        adView.onWindowVisibilityChanged(View.GONE);
        assertTrue(await(() -> recorder.calls.contains("onLoad")));
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        settle();
        assertEquals(1, server.adRequestBodies.size());
        adView.onWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(await(() -> server.adRequestBodies.size() == 2));
    }

    /**
     * Two values added under one key are sent as one array in call order. Required assets go out
     * as lower-case names in the order given, coppa true goes out as 1, and a banner request
     * carries no instl field.
     */
    @Test
    public void bannerRequestCarriesKeywordListsRequiredAssetsAndNoInstl() throws Exception {
        SantaAdView adView = adView(context, "keys", "HTML");
        adView.addKeyword("genre", "news");
        adView.addKeyword("genre", "sports");
        adView.setRequiredAsset(NativeAsset.TITLE, NativeAsset.PRICE);
        adView.setCoppa(true);
        adView.loadAd();
        assertTrue(await(() -> server.adRequestBodies.size() == 1));
        JsonObject body = adRequest(0);
        assertEquals("{\"genre\":[\"news\",\"sports\"]}", body.get("keyword").toString());
        assertEquals("[\"title\",\"price\"]", body.get("required_assets").toString());
        assertEquals(1, body.get("coppa").getAsInt());
        assertFalse(body.has("instl"));
    }

    @Test
    public void interstitialRequestIsMarkedInstl() throws Exception {
        new SantaInterstitialAd(context, "keys-instl").loadAd();
        assertTrue(await(() -> server.adRequestBodies.size() == 1));
        assertEquals(1, adRequest(0).get("instl").getAsInt());
    }

    /**
     * Builds a fix for the provider whose time is ageMillis before now; only latitude varies
     * between tests, and longitude stays 127.0.
     */
    private static Location fix(String provider, long ageMillis, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(127.0);
        location.setTime(System.currentTimeMillis() - ageMillis);
        return location;
    }

    /**
     * The permission and the last-known fix are set only when lastKnown is given, so a null leaves
     * the requester with no system fix. The request data is turned into JSON with Gson to check
     * the field names as they are sent.
     */
    private JsonObject located(Location lastKnown, Location callers) {
        if (lastKnown != null) {
            shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(lastKnown.getProvider(), lastKnown);
        }
        AdRequester requester = new AdRequester(context);
        requester.updateLocation(callers);
        return new Gson().toJsonTree(requester.adRequestData).getAsJsonObject();
    }

    /**
     * The GPS fix is 0 ms old and the caller's is 60 s old, so GPS wins: lltype 1, and llsdk 1
     * marks a fix the library found itself.
     */
    @Test
    public void newerLastKnownGpsFixWinsOverTheCallersFix() {
        JsonObject req = located(fix(LocationManager.GPS_PROVIDER, 0, 37.5), fix("fused", 60000, 35.0));
        assertEquals("37.5", req.get("lat").getAsString());
        assertEquals(1, req.get("lltype").getAsInt());
        assertEquals(1, req.get("llsdk").getAsInt());
    }

    /**
     * A network-provider fix with no caller fix gives lltype 2.
     */
    @Test
    public void lastKnownNetworkFixIsTypeTwo() {
        JsonObject req = located(fix(LocationManager.NETWORK_PROVIDER, 0, 36.0), null);
        assertEquals("36.0", req.get("lat").getAsString());
        assertEquals(2, req.get("lltype").getAsInt());
        assertEquals(1, req.get("llsdk").getAsInt());
    }

    /**
     * When the caller's fix is the newer one it is used, with lltype 3 and no llsdk field.
     */
    @Test
    public void callersNewerFixIsTypeThreeWithoutLlsdk() {
        JsonObject req = located(fix(LocationManager.GPS_PROVIDER, 60000, 37.5), fix("fused", 0, 35.0));
        assertEquals("35.0", req.get("lat").getAsString());
        assertEquals(3, req.get("lltype").getAsInt());
        assertFalse(req.has("llsdk"));
    }

    /**
     * With no permission and no caller fix, none of the location fields appear.
     */
    @Test
    public void withoutAnyFixTheRequestHasNoLocation() {
        JsonObject req = located(null, null);
        assertFalse(req.has("lat") || req.has("lon") || req.has("lltype"));
    }

    /**
     * No app in the test environment handles the landing link, so no activity is started and the
     * click tracker must stay unsent.
     */
    @Test
    public void clickTrackersStayUnsentWhenNoAppOpensTheLink() throws Exception {
        new ClickTracker(server.url("/landing"), Arrays.asList(server.url("/track/click"))).handleClick(context);
        settle();
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(0, hits("/track/click"));
    }
}
