/* A SantaAdView banner: no fill with mediation, auto refresh, release, offline. */
package kr.evmeza.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import ad.loader.ScreenStateReceiver;
import kr.evmeza.santa.ads.view.SantaAdView;

/**
 * Drives banner SantaAdViews against the local ad server and judges them by the running counts of
 * ad request bodies and tracking paths. Tests reach a shown HTML ad through loaded, then move the
 * main looper's clock with after to see when the view asks the server again: after no fill with
 * mediations, on auto refresh and its pauses, after onDestroy and when offline.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest extends HostSupport {

    private SantaAdView loaded(String unit, Recorder recorder) throws Exception {
        SantaAdView adView = adView(context, unit, "HTML");
        // Attaches the recorder before loadAd so that no early callback is missed.
        adView.setOnAdListener(recorder);
        adView.loadAd();
        assertTrue(await(() -> recorder.calls.contains("onShow")));
        return adView;
    }

    /** Runs the main looper for these seconds, then checks how many ad requests came in all. */
    private void after(int seconds, int requests) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // settle gives late requests time to arrive, so the exact check also catches extra
        // requests and not only missing ones; the count is the total since the server started, not
        // the number within this window.
        await(() -> server.adRequestBodies.size() >= requests);
        settle();
        assertEquals(requests, server.adRequestBodies.size());
    }

    @Test
    public void noFillHandsEnabledMediationsOverInOrderAndSantaAsksAgain() throws Exception {
        MediationRecorder recorder = new MediationRecorder();
        SantaAdView adView = adView(context, "nofill-banner", "HTML");
        adView.setOnAdListener(recorder);
        // With the nofill-banner unit the santa entry gets no fill, and the test expects admob to
        // be handed over first.
        adView.loadMediation(MediationType.SANTA, MediationType.FAN, MediationType.ADMOB);
        assertTrue(await(() -> recorder.calls.contains("onMediation:admob")));

        // The santa entry asks again, for the unit set now, and gets an HTTP 204; fan comes next.
        adView.setAdUnitId("empty-santa");
        adView.emit(false);
        // Waiting on both counts at once keeps the list comparison from seeing a handover that is
        // only half done.
        assertTrue(await(() -> server.adRequestBodies.size() == 2 && recorder.calls.size() == 2));
        assertEquals(Arrays.asList("onMediation:admob", "onMediation:fan"), recorder.calls);
        assertEquals(1, hits("/track/mediation/admob/req"));
        assertEquals("empty-santa", adRequest(1).get("id").getAsString());

        // Fan's turn ends the list: the test expects NO_FILL, one fan request track, no impression
        // or adfit track, and no third ad request.
        adView.emit(false);
        assertTrue(await(() -> recorder.calls.contains("onNoAd:NO_FILL")));
        settle();
        assertEquals(1, hits("/track/mediation/fan/req"));
        assertEquals(0, hits("/track/mediation/adfit") + hits("/track/mediation/admob/imp") + hits("/track/mediation/fan/imp"));
        assertEquals(2, server.adRequestBodies.size());
    }

    @Test
    public void refreshIsScheduledLongerAfterFailurePausedWhileHiddenOrScreenOff() throws Exception {
        Recorder recorder = new Recorder();
        SantaAdView adView = loaded("refresh", recorder);
        // Worked timeline: there is still one request at 29 s, the refresh comes at 30 s and fails
        // on the empty unit, and then nothing comes within the next 59 s.
        after(29, 1);
        adView.setAdUnitId("empty-refresh");
        after(1, 2);
        after(59, 2);

        // While the window is GONE, refresh stays off for 600 s; once it is VISIBLE again, the
        // third request comes within 60 s.
        adView.onWindowVisibilityChanged(View.GONE);
        after(600, 2);
        adView.onWindowVisibilityChanged(View.VISIBLE);
        after(60, 3);

        // Screen off holds requests back for 600 s; after ACTION_USER_PRESENT the fourth request
        // comes at exactly 90 s and not at 89 s.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        after(600, 3);
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        after(89, 3);
        after(1, 4);
    }

    @Test
    public void destroyedBannerNeitherRequestsNorRefreshes() throws Exception {
        SantaAdView adView = loaded("release", new Recorder());
        // After onDestroy, neither loadAd nor the refresh timer sends anything for 600 s, and no
        // ScreenStateReceiver stays registered.
        adView.onDestroy();
        adView.loadAd();
        after(600, 1);
        assertTrue(shadowOf(context).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver() instanceof ScreenStateReceiver));
    }

    @Test
    public void offlineLoadSendsNothingAndRetriesAfterBackoff() throws Exception {
        SantaAdView adView = loaded("offline", new Recorder());
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the load offline; the saved value restores the network
        // afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        adView.loadAd();
        // The offline load sends nothing, and reconnecting brings no immediate retry: the retry
        // comes 60 s after the offline attempt.
        after(0, 1);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        after(59, 1);
        after(1, 2);
    }
}
