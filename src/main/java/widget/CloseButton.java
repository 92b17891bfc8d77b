/*
 * Builds a close button for a RelativeLayout parent: an image view showing CloseIconDrawable, 45dp
 * square, pinned to the parent's right edge with 8dp top and right margins. The 5dp padding
 * shrinks the area the icon is drawn in. Touch handling is left to the caller through
 * setOnTouchListenerToContent.
 */
package widget;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import kr.evmeza.santa.utils.Dips;
import kr.evmeza.santa.utils.Utils;

public final class CloseButton extends AppCompatImageView {
    public CloseButton(@NonNull final Context context) {
        super(context);
        setId((int) Utils.generateUniqueId());

        final int buttonSize = Dips.dipsToIntPixels(45f, context);
        final int marginTop = Dips.dipsToIntPixels(8f, context);
        final int marginRight = Dips.dipsToIntPixels(8f, context);
        final int padding = Dips.dipsToIntPixels(5, context);

        final CloseIconDrawable drawable = new CloseIconDrawable();
        setImageDrawable(drawable);
        setPadding(padding, padding, padding, padding);

        // These are RelativeLayout params, so the right alignment and margins apply only under a
        // RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.setMargins(0, marginTop, marginRight, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(layoutParams);
    }

    /**
     * Forwards the listener unchanged; passing null removes touch handling.
     */
    public void setOnTouchListenerToContent(@Nullable final OnTouchListener onTouchListener) {
        setOnTouchListener(onTouchListener);
    }
}
