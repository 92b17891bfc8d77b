/*
 * RelativeLayout meant to hold a native ad's video. Its layout, measuring, attach, detach and
 * state-saving overrides only delegate to RelativeLayout.
 */
package ad.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import kr.evmeza.santa.log.MLog;
import vast.VastVideoConfig;

/**
 * Native type 의 동영상 Container
 */
public final class NativeVideoView extends RelativeLayout {
	private ExoVideoView videoView;

	public NativeVideoView(Context context) {
		super(context);
	}

	public NativeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVastConfig(VastVideoConfig vastConfig) {
		// A null config is ignored, and a config without a video path throws IllegalStateException
		// before anything else runs.
		if (vastConfig == null) return;
		MLog.e(null, "setVastConfig");
		if (vastConfig.getVideoPath() == null) {
			throw new IllegalStateException("VastVideoConfig does not have a video disk path");
		}
		if (videoView == null) {
			videoView = new ExoVideoView(getContext());
			addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		videoView.loadVideo(vastConfig, -1, -1);
		videoView.prepareVideo();
		videoView.playVideo();
	}

	@Nullable
	@Override
	public final Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
