/* The video interstitial (cache before ready, play, pause/resume, skip, complete, failure). */
package kr.evmeza.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import ad.view.ExoVideoView;
import kr.evmeza.santa.ads.MotiviActivity;
import kr.evmeza.santa.ads.SantaInterstitialAd;
import kr.evmeza.santa.cache.CacheService;

/**
 * recorder collects every callback; show fills activity and video for the playback checks.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInterstitialTest extends HostSupport {
    private final Recorder recorder = new Recorder();
    private ActivityController<MotiviActivity> activity;
    private ExoVideoView video;

    /**
     * Requests a VIDEO interstitial with a one-second close timer and waits until isReady, which
     * the first test shows comes only after the media file is cached.
     */
    private SantaInterstitialAd load(String unit) throws Exception {
        SantaInterstitialAd ad = new SantaInterstitialAd(context, unit);
        ad.setAdFormats(AdFormat.VIDEO);
        ad.setCloseTimer(1);
        ad.setOnAdListener(recorder);
        ad.loadAd();
        assertTrue(await(ad::isReady));
        return ad;
    }

    /**
     * show must return true and start an activity. Its recorded intent is used to build
     * MotiviActivity through setup, and the ExoVideoView is then found in its content.
     */
    private void show(SantaInterstitialAd ad) {
        assertTrue(ad.show());
        Intent intent = shadowOf(context).getNextStartedActivity();
        activity = Robolectric.buildActivity(MotiviActivity.class, intent).setup();
        video = find(activity.get().findViewById(android.R.id.content), ExoVideoView.class);
    }

    /** Plays on Robolectric's clock, letting ExoPlayer's own thread catch up, until the condition holds. */
    private static boolean play(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds give about 10 s of looper time, enough for the 3 s media file, while
        // the 10 ms sleeps let ExoPlayer's thread run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private long vast(String event) {
        return hits("/track/vast/" + event);
    }

    /**
     * Exactly one non-empty .mp4 is cached before show, and both the config path and the player's
     * media item point at it, so playback reads from disk. Back does not close before the timer.
     * Pause and resume send their trackers, and closeability arrives between 1 and 2 s of
     * playback. The six VAST events arrive once each; complete stays 0 because the 3 s file never
     * ends.
     */
    @Test
    public void videoIsCachedBeforeReadyAndSkippableAfterTheTimer() throws Exception {
        SantaInterstitialAd ad = load("video-unit");
        File[] cached = CacheService.getDiskCacheDirectory().listFiles(f -> f.getName().endsWith(".mp4") && f.length() > 0);
        assertEquals(1, cached.length);
        assertEquals(Arrays.asList("onLoad"), recorder.calls);
        show(ad);
        assertEquals(cached[0].getPath(), video.vastVideoConfig.getVideoPath());
        assertEquals(cached[0].getPath(), video.player.getCurrentMediaItem().localConfiguration.uri.getPath());
        assertTrue(await(() -> recorder.calls.contains("onShow") && hits("/track/imp") == 1));
        assertTrue(play(() -> video.getCurrentPosition() >= 500));
        assertTrue(video.player.getPlayWhenReady());
        assertFalse(backCloses(activity));

        activity.pause();
        activity.resume();
        assertTrue(play(() -> video.closeable));
        int at = video.getCurrentPosition();
        assertTrue("closeable at " + at, at >= 1000 && at < 2000);
        assertTrue(backCloses(activity));
        activity.pause();
        assertTrue(await(() -> hits("/track/vast/") == 6));
        settle();
        for (String event : new String[]{"impression", "start", "pause", "resume", "skip", "close"}) assertEquals(event, 1, vast(event));
        assertEquals(0, vast("complete"));
    }

    /**
     * Playing to the end shows the close button. Clicking it finishes the activity and sends
     * complete and close, but not skip.
     */
    @Test
    public void endedVideoReportsCompleteAndClosesWithTheButton() throws Exception {
        show(load("video-unit"));
        assertTrue(play(() -> video.videoCompleted));
        assertEquals(View.VISIBLE, video.closeButton.getVisibility());
        video.closeButton.performClick();
        assertTrue(activity.get().isFinishing());
        assertTrue(await(() -> vast("complete") == 1 && vast("close") == 1));
        assertEquals(0, vast("skip"));
    }

    /**
     * For a "broken" unit the stub serves bytes that are not media, yet the ad still becomes
     * ready. The failure shows only at playback, as FULLSCREEN_SHOW_ERROR, and the activity
     * finishes.
     */
    @Test
    public void unplayableVideoReachesOnNoAd() throws Exception {
        show(load("broken-unit"));
        assertTrue(play(() -> recorder.calls.contains("onNoAd:FULLSCREEN_SHOW_ERROR")));
        assertTrue(activity.get().isFinishing());
    }
}
