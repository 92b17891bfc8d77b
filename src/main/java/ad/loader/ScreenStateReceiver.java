/*
 * Pauses banner refresh on screen off and resumes it on unlock. Broadcasts are ignored unless the
 * banner's last recorded visibility counts as visible, so a hidden banner is not restarted by an
 * unlock. BannerAd.loadAd registers it for exactly these two actions.
 */
package ad.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.evmeza.santa.utils.ViewUtils;

/**
 * A broadcast receiver that triggers banner refresh on screen on/off.
 *
 * When the user is present (i.e., the screen is unlocked), communicate with the banner to
 * resume refresh. Pause refresh on screen off.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {

    public final BannerAd banner;

    public ScreenStateReceiver(BannerAd banner) {
        this.banner = banner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Do nothing if the ad container isn't visible.
        if (!ViewUtils.isScreenVisible(banner.visibility)) {
            return;
        }

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        // resumeRefresh restores the setting saved by the last pause rather than turning refresh
        // on outright.
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            banner.resumeRefresh();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            banner.pauseRefresh();
        }
    }
}
