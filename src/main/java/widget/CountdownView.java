/*
 * Image view that shows a CountdownDrawable with the same size and placement as CloseButton: 45dp
 * square, right-aligned in a RelativeLayout parent, with 8dp top and right margins and 5dp
 * padding.
 */
package widget;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import kr.evmeza.santa.utils.Dips;
import kr.evmeza.santa.utils.Utils;

public final class CountdownView extends AppCompatImageView {
    /**
     * Public so callers can set totalMillis and call updateProgress directly.
     */
    @NonNull public final CountdownDrawable countdownDrawable;

    public int remaining;

    public CountdownView(@NonNull final Context context) {
        super(context);
        setId((int) Utils.generateUniqueId());

        final int buttonSize = Dips.dipsToIntPixels(45f, context);
        final int marginTop = Dips.dipsToIntPixels(8f, context);
        final int marginRight = Dips.dipsToIntPixels(8f, context);
        final int padding = Dips.dipsToIntPixels(5f, context);

        countdownDrawable = new CountdownDrawable(context);
        setImageDrawable(countdownDrawable);
        setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.setMargins(0, marginTop, marginRight, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(layoutParams);
    }
}
