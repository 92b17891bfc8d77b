/*
 * An inline HTML ad from a SantaAdView inflated from XML, and a click in it.
 */
package kr.evmeza.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ad.view.AdWebView;
import kr.evmeza.santa.ads.view.SantaAdView;
import kr.evmeza.santa.example.R;

/**
 * Loads an HTML ad into the SantaAdView declared as html_ad in the example layout, with a keyword
 * and a location set. It then checks the JSON body the server received, the markup handed to the
 * AdWebView, the tracking hits and the listener calls. The click tests call the AdWebView's
 * WebViewClient directly, as a tapped link would, once with a click interceptor and once without.
 */
@RunWith(RobolectricTestRunner.class)
public class InlineHtmlAdTest extends HostSupport {

    /**
     * The unit id, the formats and the test and rewarded flags come from the layout's attributes
     * and not from code here, as the asserted body shows.
     */
    private SantaAdView loadHtmlAd(Recorder recorder) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View layout = LayoutInflater.from(activity).inflate(R.layout.example_activity, null);
        SantaAdView adView = layout.findViewById(R.id.html_ad);
        adView.setOnAdListener(recorder);
        adView.addKeyword("genre", "news");
        Location location = new Location("fused");
        location.setLatitude(37.5);
        location.setLongitude(127.0);
        location.setTime(System.currentTimeMillis());
        adView.setLocation(location);
        adView.loadAd();
        assertTrue(await(() -> recorder.calls.contains("onShow")));
        return adView;
    }

    /**
     * Looks only at direct children, unlike find, and fails the test rather than returning null.
     */
    private static AdWebView webView(SantaAdView adView) {
        for (int i = 0; i < adView.getChildCount(); i++) {
            if (adView.getChildAt(i) instanceof AdWebView) return (AdWebView) adView.getChildAt(i);
        }
        throw new AssertionError("no AdWebView in the SantaAdView");
    }

    @Test
    public void inlineHtmlAdRequestsRendersAndTracksOnce() throws Exception {
        Recorder recorder = new Recorder();
        SantaAdView adView = loadHtmlAd(recorder);
        // settle lets any duplicate request or impression arrive before the exact counts below are
        // checked.
        settle();

        assertEquals(1, server.adRequestBodies.size());
        JsonObject body = adRequest(0);
        assertEquals("example-html", body.get("id").getAsString());
        // The check compares serialized JSON, so the array order, HTML then NATIVE, matters.
        assertEquals("[\"HTML\",\"NATIVE\"]", body.get("ad_format").toString());
        assertEquals("[\"news\"]", body.getAsJsonObject("keyword").get("genre").toString());
        assertEquals(1, body.get("test").getAsInt());
        assertEquals(1, body.get("rewarded").getAsInt());
        assertEquals("37.5", body.get("lat").getAsString());
        assertEquals("127.0", body.get("lon").getAsString());
        assertEquals(3, body.get("lltype").getAsInt());
        assertEquals("ANDROID", body.get("os").getAsString());
        assertEquals(context.getPackageName(), body.get("bundle").getAsString());
        // These keys only need to be present; their values depend on the Robolectric device.
        for (String key : new String[]{"make", "model", "ov", "sv", "w", "h", "sc_a", "z", "o", "ct", "fos", "dnt"}) {
            assertTrue("request lacks " + key, body.has(key));
        }

        // The cast reaches Robolectric's WebView shadow, which keeps the data of the last
        // loadDataWithBaseURL call.
        String html = shadowOf((WebView) webView(adView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Santa HTML ad"));
        assertEquals(1, hits("/track/imp"));
        assertEquals(Arrays.asList("onLoad", "onShow"), recorder.calls);
    }

    @Test
    public void clickOpensTheLinkAndTracks() throws Exception {
        // Gives the ACTION_VIEW intent for the http landing URL an activity to resolve to.
        installBrowser();
        Recorder recorder = new Recorder();
        AdWebView webView = webView(loadHtmlAd(recorder));
        String landing = server.url("/landing?unit=example-html&format=HTML");

        // A true result means the WebView does not load the link itself; the checks below show
        // that the link was opened as an intent instead.
        assertTrue(shadowOf((WebView) webView).getWebViewClient().shouldOverrideUrlLoading(webView, landing));
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(landing, opened.getDataString());
        // The tracking request may arrive after the intent has started, so the test waits for it.
        assertTrue(await(() -> hits("/track/click") == 1));
        assertEquals(Arrays.asList("onLoad", "onShow", "onClick"), recorder.calls);
    }

    @Test
    public void interceptedClickOnlyTracks() throws Exception {
        installBrowser();
        Recorder recorder = new Recorder();
        SantaAdView adView = loadHtmlAd(recorder);
        // An interceptor that returns true takes the click over: the click is still tracked, but
        // no activity starts and onClick is not called.
        adView.setOnClickInterceptor(url -> true);
        AdWebView webView = webView(adView);

        shadowOf((WebView) webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url("/landing"));
        assertTrue(await(() -> hits("/track/click") == 1));
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(Arrays.asList("onLoad", "onShow"), recorder.calls);
    }
}
