/*
 * Base controller that an interstitial Activity hands its lifecycle to. onCreate reads the
 * serialized AdResData and a broadcast identifier from the launching Intent, locks orientation and
 * builds a black VideoControllerView. Subclasses call it first, then fill that view and set it as
 * the content view. Resume and pause start and stop the view's timer, and broadcastEvent sends
 * app-wide broadcasts that carry the identifier.
 */
package app.activity;

import ad.view.VideoControllerView;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import kr.evmeza.santa.common.CreativeOrientation;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.OrientationUtils;

public class AdActivityController {

    public Activity activity;

    public AdResData adData;
    public VideoControllerView controllerView;
    /**
     * -1 means no identifier was passed; broadcastEvent then only logs.
     */
    public long identifier = -1;


    public AdActivityController(final Activity activity) {
        this.activity = activity;
    }

    public void onCreate(final Bundle bundle) {
        if (activity == null) {
            return;
        }

        // Window features must be requested before any content view is set, which subclasses do
        // only after this method.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adData = (AdResData) activity.getIntent().getSerializableExtra("data");
        identifier = activity.getIntent().getLongExtra("Identifier", -1);

        // Without ad data the activity finishes, and the orientation lock and controller view are
        // skipped.
        if (adData == null) {
            activity.finish();
            return;
        }

        CreativeOrientation orientation = CreativeOrientation.fromHeader(adData.getOrientation());
        OrientationUtils.lockOrientation(activity, orientation);

        controllerView = new VideoControllerView(activity);
        controllerView.setBackgroundColor(Color.BLACK);
    }

    public void onSaveState(final Bundle outState) {
    }

    public void onResume() {
        if (controllerView.timerRunnable != null) {
            // Repeats every 250 ms while resumed; the timer may not exist yet.
            controllerView.timerRunnable.startRepeating(250L);
        }
    }

    public void onPause() {
        if (controllerView.timerRunnable != null) {
            controllerView.timerRunnable.stop();
        }
    }

    public void onConfigurationChanged(final Configuration newConfig) {
    }

    public void onDismiss() {
        throw new NullPointerException();
    }

    public void onMediaEvent(int event, int extra) {
    }

    public final void showCloseButton(int delayMillis) {
        controllerView.setCloseButton(delayMillis);
    }

    public boolean isSkippable() {
        // In the base controller, skipping depends only on the controller view's closeable flag.
        return controllerView.closeable;
    }

    public final void broadcastEvent(final String action) {
        if (activity == null) {
            return;
        }

        if (identifier != -1) {
            final Intent intent = new Intent(action);
            intent.putExtra("Identifier", identifier);
            activity.getApplicationContext().sendBroadcast(intent);
        } else {
            MLog.e("Tried to broadcast a video event without a broadcast identifier to send to.");
        }
    }
}
