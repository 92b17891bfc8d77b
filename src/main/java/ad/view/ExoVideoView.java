/*
 * Shows a VAST ad video in a full-size ExoPlayer PlayerView, which is added as the first child of
 * the BaseVideoView layout. playVideo must run first. It builds the player if needed, gives it a
 * progressive source for the config's video path and starts playback. pauseVideo and resumeVideo
 * share savedPosition with the base class. They use it to seek back and to report pause, start or
 * resume to the VastVideoConfig. releaseVideo frees the player, so the next playVideo builds a
 * fresh one.
 */
package ad.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import kr.evmeza.santa.network.api.NetworkUtils;
import kr.evmeza.santa.utils.Utils;

public final class ExoVideoView extends BaseVideoView {
	public PlayerView playerView;
	public SimpleExoPlayer player;

	public ExoVideoView(@NonNull Context context) {
		// Both shorter constructors end in the (Context, Object) one, because the int overload
		// passes null, which can only match Object.
		this(context, 0);
	}

	public ExoVideoView(Context context, int defStyleAttr) {
		this(context, null);
	}

	public ExoVideoView(Context context, Object attrs) {
		super(context);

		playerView = new PlayerView(getContext());
		playerView.setId((int) Utils.generateUniqueId());

		playerView.setUseController(false);
		playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Index 0 keeps the video beneath every other child of this layout.
		addView(playerView, 0, layoutParams);

		playerView.requestFocus();
	}

	@Override
	public View getPlayerView() {
		return playerView;
	}

	@Override
	public int getDuration() {
		// Narrows ExoPlayer's long millisecond value to int, and needs playVideo to have created
		// the player first.
		return (int) player.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return (int) player.getCurrentPosition();
	}

	@Override
	public final PlayerView playVideo(@NonNull Context context) {
		String videoPath = vastVideoConfig.getVideoPath();
		if (videoPath == null) throw new IllegalStateException("VastVideoConfig does not have a video disk path");

		// The player is built once, with its one listener, and reused across calls until
		// releaseVideo clears it.
		if (player == null) {
			player = new SimpleExoPlayer.Builder(context).build();
			playerView.setPlayer(player);
			player.addListener(new VideoPlayerListener(this));
		}

		String userAgent = NetworkUtils.getUserAgent(getContext());
		Uri uri = Uri.parse(videoPath);
		DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(), userAgent);
		ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
		if (videoSource == null) return null;
		player.setMediaSource(videoSource);
		player.prepare();

		player.setPlayWhenReady(true);
		playerView.setOnTouchListener(touchListener);

		playerView.setVisibility(VISIBLE);

		return playerView;
	}

	@Override
	public final void releaseVideo() {
		super.releaseVideo();
		// The view is detached before release so it never holds a released player, and nulling the
		// field lets playVideo rebuild it.
		playerView.setPlayer(null);
		if (player == null) return;
		player.release();
		player = null;
	}

	public final void pauseVideo() {
		beforePause();
		savedPosition = getCurrentPosition();
		playerView.onPause();

		if (!videoCompleted && !videoClosed) {
			vastVideoConfig.handlePause(getContext(), savedPosition);
		}
	}

	public final void resumeVideo() {
		beforeResume();

		// A savedPosition of -1 marks a video that was never paused, so it skips the seek and
		// reports handleStart at 0. For example, a pause at 4000 ms seeks back to 4000 and reports
		// handleResume(4000).
		if (savedPosition > 0) player.seekTo(savedPosition);
		if (!videoCompleted) playerView.onResume();

		if (savedPosition == -1) vastVideoConfig.handleStart(getContext(), 0);
		else vastVideoConfig.handleResume(getContext(), savedPosition);
	}
}
