/* The VAST resource view (VastWebView); rules: VAST without a media file, TrackingTime.parseTime, NativeViewBinder's asset list. */
package kr.evmeza.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import ad.loader.InterstitialAd;
import ad.view.VastWebView;
import app.tracking.TrackingTime;
import kr.evmeza.santa.ads.view.NativeViewBinder;
import kr.evmeza.santa.network.data.res.AdResData;
import vast.VastResource;

@RunWith(RobolectricTestRunner.class)
public class VastRulesTest extends HostSupport {

    /**
     * A static resource is wrapped in an img tag and loaded as data. One DOWN followed by two UPs
     * counts a single click, so an UP with no fresh DOWN before it does not click.
     */
    @Test
    public void vastResourceLoadsAndATapClicksOnce() {
        VastWebView view = VastWebView.create(context, new VastResource("https://ads.example/c.png", VastResource.Type.STATIC_RESOURCE));
        assertTrue(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.contains("<img src=\"https://ads.example/c.png\""));
        AtomicInteger clicks = new AtomicInteger();
        view.setVastWebViewClickListener(clicks::incrementAndGet);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1, clicks.get());
    }

    /**
     * The response is fed in directly, so no network is involved. A linear ad with an empty
     * MediaFiles list ends as VIDEO_DOWNLOAD_ERROR, and the loader goes back to NOT_READY.
     */
    @Test
    public void vastWithoutMediaFileEndsAsDownloadError() throws Exception {
        JsonObject response = new JsonObject();
        response.addProperty("result_code", 200);
        response.addProperty("ad_format", "VAST");
        response.addProperty("video", "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear>"
                + "<Duration>00:00:03</Duration><MediaFiles/></Linear></Creative></Creatives></InLine></Ad></VAST>");
        Recorder recorder = new Recorder();
        InterstitialAd loader = new InterstitialAd(context, "video-unit");
        loader.listener = recorder;
        loader.adData = new Gson().fromJson(response, AdResData.class);
        loader.notifyLoaded();
        assertTrue(await(() -> !recorder.calls.isEmpty()));
        assertEquals(Arrays.asList("onNoAd:VIDEO_DOWNLOAD_ERROR"), recorder.calls);
        assertEquals(InterstitialAd.LoadState.NOT_READY, loader.state);
    }

    /**
     * Takes "01:01:30.5" as 3,600,000 + 60,000 + 30,500 = 3,690,500 ms. A two-part time and null
     * both give null.
     */
    @Test
    public void parseTimeTakesHoursMinutesAndFractionalSeconds() {
        assertEquals(Integer.valueOf(3_690_500), TrackingTime.parseTime("01:01:30.5"));
        assertNull(TrackingTime.parseTime("01:30"));
        assertNull(TrackingTime.parseTime(null));
    }

    /**
     * The ids are set in scrambled order, yet the list keeps a fixed order. The title id of 0
     * counts as unbound, so "title" is left out. The serialized form joins the same list with
     * commas.
     */
    @Test
    public void baseAssetsFollowAFixedOrderOfBoundIds() {
        NativeViewBinder binder = new NativeViewBinder.Builder(1).adInfoImageId(9).ratingBarId(8).iconImageId(7)
                .mediaViewId(6).mainImageId(5).callToActionButtonId(4).textTextViewId(3).titleTextViewId(0).build();
        assertEquals(Arrays.asList("desc", "ctatext", "main", "video", "icon", "rating"), binder.getBaseAssets());
        assertEquals("desc,ctatext,main,video,icon,rating", binder.getBaseAssetSerializedString());
    }
}
