/* HTML and native interstitials, expiry and release; rules: InterstitialAd's receiver, show/isReady expiry. */
package kr.evmeza.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;

import ad.view.AdWebView;
import ad.view.VideoControllerView;
import kr.evmeza.santa.ads.MotiviActivity;
import kr.evmeza.santa.ads.SantaInterstitialAd;
import kr.evmeza.santa.example.ExampleActivity;
import kr.evmeza.santa.example.R;
import kr.evmeza.santa.network.data.res.AdResData;
import widget.CloseButton;
import widget.CountdownView;

/**
 * Loads SantaInterstitialAd ads from the local server, shows them in MotiviActivity and checks the
 * layout, the close countdown, clicks, impression tracking, expiry and release. Robolectric only
 * records started intents, so show builds the MotiviActivity from the recorded intent itself. The
 * activity reports back through broadcasts that carry an Identifier extra. receivers counts the
 * receivers of InterstitialAd's classes: one is registered once the ad is shown, and none remains
 * after dismiss, after the activity is destroyed, or after onDestroy.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends HostSupport {
    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh recorder.
     */
    private final Recorder recorder = new Recorder();

    /**
     * The unit id is inter- plus the format name, and the close timer is set to 5 s. Only onLoad
     * is awaited, since nothing is shown before show is called.
     */
    private SantaInterstitialAd load(AdFormat format) throws Exception {
        SantaInterstitialAd ad = new SantaInterstitialAd(context, "inter-" + format);
        ad.setAdFormats(format);
        if (format == AdFormat.NATIVE) ad.setNativeViewBinder(ExampleActivity.nativeBinder());
        ad.setCloseTimer(5);
        ad.setOnAdListener(recorder);
        ad.loadAd();
        assertTrue(await(() -> recorder.calls.contains("onLoad")));
        return ad;
    }

    private ActivityController<MotiviActivity> show(SantaInterstitialAd ad) {
        assertTrue(ad.isReady());
        assertTrue(ad.show());
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(MotiviActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume on the activity built from the ad's intent.
        return Robolectric.buildActivity(MotiviActivity.class, intent).setup();
    }

    private long receivers() {
        // Matching on a name prefix also counts nested and anonymous receiver classes of
        // InterstitialAd.
        return shadowOf(context).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getName().startsWith("ad.loader.InterstitialAd")).count();
    }

    private void broadcast(String event, Long identifier) {
        Intent intent = new Intent("kr.evmeza.snata.interstitial." + event);
        if (identifier != null) intent.putExtra("Identifier", identifier);
        context.sendBroadcast(intent);
        // Delivery runs on the main looper, so the looper is idled before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void htmlInterstitialShowsCountsDownAndReports() throws Exception {
        installBrowser();
        ActivityController<MotiviActivity> activity = show(load(AdFormat.HTML));
        VideoControllerView root = find(activity.get().findViewById(android.R.id.content), VideoControllerView.class);
        AdWebView page = find(root, AdWebView.class);
        assertTrue(shadowOf((WebView) page).getLastLoadDataWithBaseURL().data.contains("Santa HTML ad"));
        // The second child must be a plain ImageView that holds a drawable.
        assertEquals(ImageView.class, root.getChildAt(1).getClass());
        assertNotNull(((ImageView) root.getChildAt(1)).getDrawable());
        // At first the countdown is shown and the close button stays hidden.
        assertEquals(View.VISIBLE, find(root, CountdownView.class).getVisibility());
        assertEquals(View.GONE, find(root, CloseButton.class).getVisibility());

        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand
        // before the click.
        shadowOf((WebView) page).getWebViewClient().onPageFinished(page, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((WebView) page).getWebViewClient().shouldOverrideUrlLoading(page, server.url("/landing"));
        shadowOf(Looper.getMainLooper()).idle();
        // The click intent is started from the MotiviActivity, not from the application.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.get()).getNextStartedActivity().getAction());
        assertTrue(await(() -> hits("/track/imp") == 1 && hits("/track/click") == 1));
        assertEquals(Arrays.asList("onLoad", "onShow", "onClick"), recorder.calls);

        // Worked timing for the 5 s close timer: at 4900 ms Back does not close the activity; 100
        // ms later the close button shows and Back finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(backCloses(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, find(root, CloseButton.class).getVisibility());
        assertTrue(backCloses(activity));

        // One receiver is still registered after Back and goes away once the activity is
        // destroyed.
        assertEquals(1, receivers());
        activity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, receivers());
    }

    @Test
    public void nativeInterstitialFillsTheLayoutAndOpensTheClick() throws Exception {
        installBrowser();
        ActivityController<MotiviActivity> activity = show(load(AdFormat.NATIVE));
        MotiviActivity screen = activity.get();
        assertTrue(adRequest(0).get("base_assets").toString().contains("\"title\""));
        assertEquals("Santa native title", ((TextView) screen.findViewById(R.id.native_title)).getText().toString());
        assertEquals("Santa native text", ((TextView) screen.findViewById(R.id.native_text)).getText().toString());
        assertEquals("Install", ((TextView) screen.findViewById(R.id.native_cta)).getText().toString());
        assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.native_rating)).getRating(), 0.01f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.native_ad_info).getVisibility());

        find(screen.findViewById(android.R.id.content), VideoControllerView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url("/landing?unit=inter-NATIVE&format=NATIVE"), opened.getDataString());
        assertTrue(await(() -> hits("/track/click") == 1 && hits("/track/imp") == 1));
        assertEquals(Arrays.asList("onLoad", "onShow", "onClick"), recorder.calls);
    }

    /**
     * Robolectric applies its fake clock to System time calls only in instrumented classes;
     * listing these packages lets the SDK's age check follow the idled looper.
     */
    @Test
    @Config(instrumentedPackages = {"kr.evmeza.santa.ads", "ad.loader"})
    public void expiryRefusesLoadsOlderThanTheLimit() throws Exception {
        SantaInterstitialAd ad = load(AdFormat.HTML);
        // Worked numbers: at 10999 ms a 10 s limit still accepts the ad and show(10) succeeds. One
        // ms later the age is 11000 ms, past 10 s, so both refuse, while no limit or an 11 s limit
        // still accepts the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_999));
        assertTrue(ad.isReady(10));
        assertTrue(ad.show(10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(ad.isReady(10));
        assertFalse(ad.show(10));
        assertTrue(ad.isReady());
        assertTrue(ad.isReady(11));
    }

    @Test
    public void destroyedInterstitialDoesNothing() throws Exception {
        SantaInterstitialAd ad = load(AdFormat.HTML);
        // One receiver is registered once the ad is shown, and onDestroy removes it.
        assertTrue(ad.show());
        assertEquals(1, receivers());
        ad.onDestroy();
        assertEquals(0, receivers());
        // Drops the intent from the earlier show, so that the null check sees only what follows.
        shadowOf(context).clearNextStartedActivities();
        assertFalse(ad.isReady());
        assertFalse(ad.show());
        assertFalse(ad.show(3600));
        // Reloading after onDestroy sends no request: the server still holds only the first body.
        ad.loadAd();
        settle();
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(1, server.adRequestBodies.size());
    }

    @Test
    public void receiverTakesOnlyItsOwnIdentifierAndLeavesOnDismissAndAReloadWithoutFillIsNotReady() throws Exception {
        SantaInterstitialAd ad = load(AdFormat.HTML);
        assertTrue(ad.show());
        // The started intent carries the ad's identifier, read here with -1 as the default.
        long id = shadowOf(context).getNextStartedActivity().getLongExtra("Identifier", -1);
        // A wrong identifier and a missing one are both ignored; only the matching click reaches
        // the listener.
        broadcast("show", id + 1);
        broadcast("click", null);
        assertEquals(Arrays.asList("onLoad"), recorder.calls);
        broadcast("click", id);
        assertEquals(Arrays.asList("onLoad", "onClick"), recorder.calls);
        // Dismiss unregisters the receiver, so even a click with the matching identifier is no
        // longer delivered.
        broadcast("dismiss", id);
        assertEquals(0, receivers());
        broadcast("click", id);
        assertEquals(Arrays.asList("onLoad", "onClick"), recorder.calls);

        // A reload that gets no fill leaves the ad not ready, even though an earlier ad was
        // loaded.
        ad.setAdUnitId("empty-next");
        ad.loadAd();
        assertTrue(await(() -> recorder.calls.contains("onNoAd:NO_FILL")));
        assertFalse(ad.isReady());
        assertFalse(ad.show());
    }

    @Test
    public void activityDataCarriesMediationsAndTheActivityFinishesWithoutData() throws Exception {
        // Parses a response with one mediation. writeObject throws NotSerializableException if
        // anything in the object graph is not Serializable, so the test fails unless the data,
        // mediations included, serializes.
        AdResData data = new Gson().fromJson("{\"result_code\":200,\"ad_format\":\"HTML\",\"mediations\":[{\"md_id\":\"fan\"}]}", AdResData.class);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(data);

        // An intent without ad data makes the activity finish during create.
        ActivityController<MotiviActivity> activity = Robolectric.buildActivity(MotiviActivity.class, new Intent(context, MotiviActivity.class)).create();
        assertTrue(activity.get().isFinishing());
        activity.destroy();
    }
}
