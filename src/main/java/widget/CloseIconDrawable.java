/*
 * Paints a close icon: a translucent black disc filling the bounds with a white X over it. The
 * constructor configures both paints once, and every draw reuses them.
 */
package widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

public final class CloseIconDrawable extends EmptyDrawable {
    @NonNull
    public final Paint circlePaint;

    public final Paint crossPaint;

    public CloseIconDrawable() {
        this(0);
    }

    public CloseIconDrawable(int ignored) {
        super();
        circlePaint = new Paint();
        circlePaint.setColor(Color.BLACK);
        // Alpha 192 out of 255 makes the disc about three-quarters opaque.
        circlePaint.setAlpha(192);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        crossPaint = new Paint();
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(8);
        crossPaint.setStrokeCap(PaintStyles.roundCap);
    }

    @Override
    public final void draw(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        // With 100×100 bounds pad is 75, so one line runs from (75,25) to (25,75) and the other
        // from (75,75) to (25,25), an X over the middle half.
        int pad = (width * 3) / 4;

        // The radius comes from the absolute centre coordinates, so it equals half the smaller
        // side only when the bounds start at the origin.
        canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), Math.min(getBounds().centerX(), getBounds().centerY()), circlePaint);

        // cross
        canvas.drawLine(0 + pad, height - pad, width - pad, 0 + pad, crossPaint);
        canvas.drawLine(0 + pad, 0 + pad, width - pad, height - pad, crossPaint);
    }
}
