/*
 * Plays a VAST video interstitial in an ExoVideoView. onCreate takes the config and position from
 * the saved bundle after recreation, and from the Intent's "vast_video_config" extra otherwise. A
 * missing or invalid config broadcasts fullscreen.fail and finishes the activity. Resume and pause
 * are forwarded to the video, onSaveState writes the position and config under the keys onCreate
 * reads, and isSkippable reports the VAST skip, complete and close events when the user leaves.
 */
package app.activity;

import ad.view.BaseVideoView;
import ad.view.ExoVideoView;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import vast.VastVideoConfig;

import java.io.Serializable;

import kr.evmeza.santa.common.CreativeOrientation;
import kr.evmeza.santa.utils.OrientationUtils;

public final class VideoAdActivityController extends AdActivityController implements BaseVideoView.BaseVideoViewControllerListener {

    
    public ExoVideoView videoView;
    public VastVideoConfig vastConfig;

    public VideoAdActivityController(final Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        Serializable resumedVastConfig = null;

        if (bundle != null) {
            resumedVastConfig = bundle.getSerializable("resumed_vast_config");
        }

        // Stays -1 on a fresh start; only restored state supplies a position.
        int resumePosition = -1;

        try {
            videoView = new ExoVideoView(activity);
            videoView.setBaseVideoViewControllerListener(this);

            // The instanceof test already rejects null, so a restored value of another type falls
            // back to the Intent.
            if (resumedVastConfig != null && resumedVastConfig instanceof VastVideoConfig) {
                vastConfig = (VastVideoConfig) resumedVastConfig;
                resumePosition = bundle.getInt("current_position", -1);

            } else {
                Serializable extrasVastConfig = activity.getIntent().getExtras()
                        .getSerializable("vast_video_config");
                if (extrasVastConfig == null || !(extrasVastConfig instanceof VastVideoConfig)) {
                    throw new IllegalStateException("VastVideoConfig is invalid");
                }
                vastConfig = (VastVideoConfig) extrasVastConfig;
            }
            videoView.loadVideo(vastConfig, resumePosition, identifier);

        } catch (IllegalStateException e) {
            broadcastEvent("kr.evmeza.snata.interstitial.fail");
            activity.finish();
            return;
        }

        CreativeOrientation orientation = CreativeOrientation.fromHeader(adData.getOrientation());
        // When the header gives no orientation, DEVICE is used instead.
        if(orientation == null)
            orientation = CreativeOrientation.DEVICE;
        OrientationUtils.lockOrientation(activity, orientation);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        controllerView.addView(videoView, lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(controllerView, lp2);
        // Runs after the view is in the content hierarchy.
        videoView.prepareVideo();
        broadcastEvent("kr.evmeza.snata.interstitial.show");
    }

    @Override
    public void onResume() {
        // The base timer restarts first, then the video resumes; onPause reverses this order.
        super.onResume();
        if(videoView != null){
            videoView.resumeVideo();
        }
    }

    @Override
    public void onPause() {
        if(videoView != null){
            videoView.pauseVideo();
        }
        super.onPause();
    }

    @Override
    public void onDismiss() {
        if (videoView != null) {
            videoView.releaseVideo();
        }
        if (controllerView.timerRunnable != null) {
            controllerView.timerRunnable.stop();
        }
        broadcastEvent("kr.evmeza.snata.interstitial.dismiss");
    }

    @Override
    public void onSaveState(@NonNull final Bundle outState) {
        if (videoView != null) {
            // These keys are the ones onCreate reads back after recreation.
            outState.putInt("current_position", videoView.savedPosition);
            outState.putSerializable("resumed_vast_config", videoView.vastVideoConfig);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (videoView != null) {
            videoView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean isSkippable() {
        // When closing is not yet allowed, this returns false and sends no events. Otherwise an
        // unfinished video reports skip at the current position, or complete if the position has
        // reached the duration, and close always follows. For example, position 12000 of duration
        // 30000 reports skip(12000), then close(30000).
        if (videoView == null || !videoView.closeable) {
            return false;
        }
        videoView.reportClose();
        return true;
    }

    @Override
    public void onMediaEvent(int event, int extra) {
        // Event 1 with extra -1 finishes the hosting activity
        if (videoView != null && event == 1 && extra == -1 && videoView.controllerListener != null) {
            ((VideoAdActivityController) videoView.controllerListener).activity.finish();
        }
    }
}
