/*
 * Base for drawables that only paint themselves. Alpha and colour-filter changes are ignored,
 * opacity is reported as unknown, and these final methods leave subclasses to supply only draw.
 */
package widget;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class EmptyDrawable extends Drawable {
    @Override
    public final void setAlpha(final int alpha) {
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
