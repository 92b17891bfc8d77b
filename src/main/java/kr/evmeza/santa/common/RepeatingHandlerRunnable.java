/*
 * Runs doWork on a Handler every interval from startRepeating until stop.
 */
package kr.evmeza.santa.common;

import android.os.Handler;

import androidx.annotation.NonNull;

public abstract class RepeatingHandlerRunnable implements Runnable {
    @NonNull
    public final Handler handler;
    public volatile boolean running;
    public volatile long updateIntervalMillis;

    public RepeatingHandlerRunnable(@NonNull final Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (running) {
            doWork();
        }
        // doWork may have called stop().
        if (running) {
            handler.postDelayed(this, updateIntervalMillis);
        }
    }

    public abstract void doWork();

    /**
     * Runs doWork at once, then every intervalMillis; a second call only changes the interval.
     */
    public void startRepeating(long intervalMillis) {
        updateIntervalMillis = intervalMillis;
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }
}
