/*
 * Built-in icons of the library. PRIVACY_INFORMATION_ICON is the ad-info mark shown next to an ad
 * when the response gives an ad-info link but no image for it.
 */
package widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import kr.evmeza.santa.ads.R;

public enum AdIcon {
    PRIVACY_INFORMATION_ICON(R.drawable.santa_ad_info);

    public final int drawableId;

    AdIcon(final int drawableId) {
        this.drawableId = drawableId;
    }

    public Drawable getDrawable(@NonNull final Context context) {
        return context.getResources().getDrawable(drawableId, context.getTheme());
    }
}
