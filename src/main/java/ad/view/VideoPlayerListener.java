/*
 * Follows ExoVideoView's player: it records the duration the first time the player is ready,
 * marks the end (completed, closeable, VAST complete, close button), and on a playback error
 * broadcasts the interstitial failure and has the controller finish the ad.
 */
package ad.view;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import kr.evmeza.santa.log.MLog;

public final class VideoPlayerListener implements Player.Listener {
	private final ExoVideoView videoView;
	private boolean durationRecorded;

	public VideoPlayerListener(ExoVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onPlaybackStateChanged(int state) {
		if (state == Player.STATE_READY && !durationRecorded && videoView.player.getDuration() != C.TIME_UNSET) {
			durationRecorded = true;
			videoView.videoDuration = videoView.getDuration();
		} else if (state == Player.STATE_ENDED && !videoView.videoCompleted) {
			videoView.videoCompleted = true;
			videoView.vastVideoConfig.handleComplete(videoView.getContext(), videoView.videoDuration);
			videoView.showCloseButton();
		}
	}

	@Override
	public void onPlayerError(@NonNull PlaybackException error) {
		MLog.e("Video playback failed: " + error.getMessage());
		Intent intent = new Intent("kr.evmeza.snata.interstitial.fail");
		intent.putExtra("Identifier", videoView.identifier);
		videoView.getContext().getApplicationContext().sendBroadcast(intent);
		if (videoView.controllerListener != null) videoView.controllerListener.onMediaEvent(1, -1);
	}
}
