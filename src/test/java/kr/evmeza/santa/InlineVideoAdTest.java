/* An inline VAST video ad, and a native ad with a video asset. */
package kr.evmeza.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import ad.view.ExoVideoView;
import ad.view.NativeVideoView;
import kr.evmeza.santa.ads.view.NativeViewBinder;
import kr.evmeza.santa.ads.view.SantaAdView;
import kr.evmeza.santa.cache.CacheService;
import kr.evmeza.santa.example.R;

/**
 * Checks that VAST video, both as an inline ad and as a native video asset, is downloaded into the
 * disk cache and played from that file by an ExoVideoView's player, and that impression and VAST
 * start tracking arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class InlineVideoAdTest extends HostSupport {

    /**
     * The video file must sit directly in CacheService's disk cache directory and be non-empty. It
     * must also be the media item the player holds, with playback requested through playWhenReady
     * and not merely prepared.
     */
    private static void assertPlaysCachedFile(ExoVideoView video) {
        File file = new File(video.vastVideoConfig.getVideoPath());
        assertEquals(CacheService.getDiskCacheDirectory(), file.getParentFile());
        assertTrue(file.length() > 0);
        assertEquals(file.getPath(), video.player.getCurrentMediaItem().localConfiguration.uri.getPath());
        assertTrue(video.player.getPlayWhenReady());
    }

    @Test
    public void vastAdIsCachedAndPlayedWithImpressions() throws Exception {
        Recorder recorder = new Recorder();
        // Built from attributes alone with the VAST format; no layout or binder is involved.
        SantaAdView adView = adView(context, "video-unit", "VAST");
        adView.setOnAdListener(recorder);
        adView.loadAd();
        assertTrue(await(() -> recorder.calls.contains("onShow")));

        assertEquals("[\"VAST\"]", adRequest(0).get("ad_format").toString());
        assertPlaysCachedFile(find(adView, ExoVideoView.class));
        // VAST events are tracked as playback goes on, so the test waits for all three hits
        // together.
        assertTrue(await(() -> hits("/track/imp") == 1 && hits("/track/vast/impression") == 1
                && hits("/track/vast/start") == 1));
        assertEquals(Arrays.asList("onLoad", "onShow"), recorder.calls);
    }

    @Test
    public void nativeVideoAssetPlaysInTheMediaView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View layout = LayoutInflater.from(activity).inflate(R.layout.example_activity, null);
        SantaAdView adView = layout.findViewById(R.id.native_ad);
        Recorder recorder = new Recorder();
        adView.setOnAdListener(recorder);
        // Only the title, main image and media view are mapped; with a media view mapped, the
        // request asks for a video asset.
        adView.setNativeViewBinder(new NativeViewBinder.Builder(R.layout.example_native_ad)
                .titleTextViewId(R.id.native_title).mainImageId(R.id.native_main)
                .mediaViewId(R.id.native_media).build());
        adView.loadAd();
        assertTrue(await(() -> recorder.calls.contains("onShow")));

        assertTrue(adRequest(0).get("base_assets").toString().contains("\"video\""));
        NativeVideoView media = adView.findViewById(R.id.native_media);
        assertEquals(View.VISIBLE, media.getVisibility());
        assertPlaysCachedFile(find(media, ExoVideoView.class));
        // The main image is hidden while the media view plays the video.
        assertEquals(View.GONE, adView.findViewById(R.id.native_main).getVisibility());
        assertTrue(await(() -> hits("/track/imp") == 1 && hits("/track/vast/start") == 1));
    }
}
