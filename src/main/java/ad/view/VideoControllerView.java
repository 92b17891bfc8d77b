/*
 * Full-screen RelativeLayout that an interstitial controller fills with the ad. setCloseButton
 * adds a CountdownView that counts the close delay down while the timer runs, then swaps it for a
 * CloseButton that finishes the activity and marks the view closeable. The controller starts and
 * stops timerRunnable with the activity's resume and pause, so the countdown holds while paused.
 */
package ad.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.evmeza.santa.common.RepeatingHandlerRunnable;
import widget.CloseButton;
import widget.CountdownListener;
import widget.CountdownTicker;
import widget.CountdownView;

public final class VideoControllerView extends RelativeLayout {
	@NonNull public final Activity activity;
	/**
	 * Null until setCloseButton creates a countdown; started and stopped by the controller.
	 */
	@Nullable public RepeatingHandlerRunnable timerRunnable;
	public boolean closeable;

	public CountdownView countdownView;
	public CloseButton closeButton;
	public int delayMillis;
	public int elapsedMillis;
	public boolean ticked;

	public VideoControllerView(@NonNull final Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * delay is in milliseconds; zero or less shows the close button at once.
	 */
	public void setCloseButton(final int delay) {
		closeButton = new CloseButton(activity);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		if (delay <= 0) {
			addView(closeButton);
			closeable = true;
			return;
		}

		delayMillis = delay;
		countdownView = new CountdownView(activity);
		countdownView.countdownDrawable.totalMillis = delay;
		countdownView.countdownDrawable.updateProgress(0);
		addView(countdownView);
		closeButton.setVisibility(View.GONE);
		addView(closeButton);

		// Not started here: the controller starts it in onResume.
		timerRunnable = new CountdownTicker(countdownListener, new Handler(Looper.getMainLooper()));
	}

	public final CountdownListener countdownListener = new CountdownListener() {
		@Override
		public void onTick() {
			// The first tick of the countdown marks its start; each later one adds an interval.
			// The immediate tick after a resume also adds one, so a pause costs at most one step.
			if (ticked) {
				elapsedMillis += timerRunnable.updateIntervalMillis;
			}
			ticked = true;
			countdownView.countdownDrawable.updateProgress(Math.min(elapsedMillis, delayMillis));
		}

		@Override
		public boolean isDone() {
			return elapsedMillis >= delayMillis;
		}

		@Override
		public void onDone() {
			timerRunnable.stop();
			countdownView.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			closeable = true;
		}
	};
}
