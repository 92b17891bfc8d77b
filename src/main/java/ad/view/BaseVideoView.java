/*
 * Base layout of a VAST video player. loadVideo takes the config, prepareVideo builds the player
 * once through the subclass's playVideo(Context), and playVideo also reports the VAST start. A tap
 * on the player opens the click-through and sends the click trackers. Once the skip time has
 * passed or the video has ended the view becomes closeable and shows a close button; tapping it
 * reports skip or complete, then close, and tells the controller listener to finish.
 */
package ad.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.PlayerView;

import kr.evmeza.santa.common.RepeatingHandlerRunnable;
import kr.evmeza.santa.utils.IntentUtils;
import vast.VastVideoConfig;
import widget.CloseButton;

public abstract class BaseVideoView extends RelativeLayout {
	public interface BaseVideoViewControllerListener {
		void onMediaEvent(int event, int extra);
	}

	public VastVideoConfig vastVideoConfig;
	/** Position of the last pause in ms; -1 while the video was never paused. */
	public int savedPosition = -1;
	public boolean videoCompleted;
	public boolean videoClosed;
	public boolean closeable;
	/** In ms: the VAST Duration until the player reports its own. */
	public int videoDuration;
	/** Sent with the fail broadcast; -1 when there is none. */
	public long identifier = -1;
	public BaseVideoViewControllerListener controllerListener;
	public final CloseButton closeButton;
	private boolean prepared;

	public final View.OnTouchListener touchListener = (view, event) -> {
		if (event.getAction() == MotionEvent.ACTION_UP && vastVideoConfig != null
				&& IntentUtils.clickLink(getContext(), vastVideoConfig.clickThroughUrl)) {
			vastVideoConfig.handleClick(getContext(), getCurrentPosition());
		}
		return true;
	};

	private final RepeatingHandlerRunnable skipChecker = new RepeatingHandlerRunnable(new Handler(Looper.getMainLooper())) {
		@Override
		public void doWork() {
			if (getCurrentPosition() >= vastVideoConfig.skipTimer) showCloseButton();
		}
	};

	public BaseVideoView(Context context) {
		super(context);
		closeButton = new CloseButton(context);
		closeButton.setVisibility(GONE);
		closeButton.setOnClickListener(v -> close());
		addView(closeButton);
	}

	public abstract View getPlayerView();

	public abstract int getDuration();

	public abstract int getCurrentPosition();

	/** Builds the player if needed, gives it the video and starts it. */
	public abstract View playVideo(Context context);

	/** A view that already played a video releases it and starts over with the new config. */
	public void loadVideo(VastVideoConfig config, int resumePosition, long identifier) {
		if (config == null || config.getVideoPath() == null) {
			throw new IllegalStateException("VastVideoConfig does not have a video disk path");
		}
		if (prepared) releaseVideo();
		vastVideoConfig = config;
		savedPosition = resumePosition;
		this.identifier = identifier;
		videoDuration = config.duration;
		videoCompleted = videoClosed = closeable = false;
		closeButton.setVisibility(GONE);
	}

	public void prepareVideo() {
		if (prepared) return;
		prepared = true;
		playVideo(getContext());
		startSkipCheck();
	}

	public void playVideo() {
		prepareVideo();
		vastVideoConfig.handleStart(getContext(), Math.max(savedPosition, 0));
	}

	public void releaseVideo() {
		skipChecker.stop();
		prepared = false;
	}

	public void beforePause() {
		skipChecker.stop();
		setPlaying(false);
	}

	public void beforeResume() {
		setPlaying(true);
		startSkipCheck();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void setBaseVideoViewControllerListener(BaseVideoViewControllerListener listener) {
		controllerListener = listener;
	}

	void showCloseButton() {
		closeable = true;
		skipChecker.stop();
		if (!videoClosed) closeButton.setVisibility(VISIBLE);
	}

	private void startSkipCheck() {
		if (prepared && !closeable && vastVideoConfig.skipEnabled) skipChecker.startRepeating(250);
	}

	private void setPlaying(boolean playing) {
		View view = getPlayerView();
		if (view instanceof PlayerView && ((PlayerView) view).getPlayer() != null) {
			((PlayerView) view).getPlayer().setPlayWhenReady(playing);
		}
	}

	/**
	 * Reports the user closing the video, by the close button or by Back: an unfinished video
	 * reports skip at the current position, or complete once the position has reached the duration,
	 * and close always follows. Closed, the view sends no pause when its activity then pauses.
	 */
	public void reportClose() {
		int position = getCurrentPosition();
		if (!videoCompleted) {
			if (position < videoDuration) vastVideoConfig.handleSkip(getContext(), position);
			else vastVideoConfig.handleComplete(getContext(), videoDuration);
		}
		vastVideoConfig.handleClose(getContext(), videoDuration);
		videoClosed = true;
	}

	private void close() {
		reportClose();
		closeButton.setVisibility(GONE);
		setPlaying(false);
		if (controllerListener != null) controllerListener.onMediaEvent(1, -1);
	}
}
