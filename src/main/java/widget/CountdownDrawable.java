/*
 * Draws a countdown badge: a translucent black disc, the whole seconds left in white, and a white
 * arc that grows clockwise from the top as time passes. updateProgress turns elapsed time into
 * those two values and asks for a redraw, while draw only reads them. totalMillis must be set
 * before updateProgress is called, because it is the divisor.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import kr.evmeza.santa.utils.Dips;
import kr.evmeza.santa.utils.Numbers;

public final class CountdownDrawable extends EmptyDrawable {
    /**
     * Half of the 3dp stroke extends outside the arc's rectangle, so a 2dp inset keeps the ring
     * inside the bounds.
     */
    public final int strokeInset;

    public int secondsLeft;
    public float sweepAngle;
    public int totalMillis;

    @NonNull public final Paint backgroundPaint;
    @NonNull public final Paint progressPaint;
    @NonNull public final Paint textPaint;
    @NonNull public Rect textBounds;

    public CountdownDrawable(@NonNull final Context context) {
        super();
        final int strokeWidth = Dips.dipsToIntPixels(3f, context);
        final float textSize = Dips.dipsToFloatPixels(18f, context);

        strokeInset = Dips.dipsToIntPixels(2f, context);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(192);
        backgroundPaint.setStyle(PaintStyles.fillStyle);
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAlpha(255);
        progressPaint.setStyle(PaintStyles.strokeStyle);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(PaintStyles.centerAlign);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        textBounds = new Rect();
    }

    /**
     * Draws in layers: disc first, text over it, then the progress arc. The arc starts at 270
     * degrees, the top of the circle in Android's clockwise angles, and is not joined to the
     * centre.
     */
    @Override
    public void draw(Canvas canvas) {
        // fill background
        canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), Math.min(getBounds().centerX(), getBounds().centerY()), backgroundPaint);

        final String secondsText = String.valueOf(secondsLeft);
        textPaint.getTextBounds(secondsText, 0, secondsText.length(), textBounds);
        // Moves the baseline so the box from ascent to descent is centred: with ascent -20 and
        // descent 5 the offset is 7.5, placing the text from centre-12.5 to centre+12.5.
        final float yOffset = (textPaint.descent() - textPaint.ascent()) / 2f - textPaint.descent();

        // draw seconds left
        canvas.drawText(
                secondsText,
                getBounds().centerX(),
                getBounds().centerY() + yOffset,
                textPaint);

        // draw progress
        canvas.drawArc(
                new RectF(
                        getBounds().left + strokeInset,
                        getBounds().top + strokeInset,
                        getBounds().right - strokeInset,
                        getBounds().bottom - strokeInset),
                270,
                sweepAngle,
                false,
                progressPaint);
    }

    public final void updateProgress(final int millisPassed) {
        secondsLeft = (int) Numbers.convertMillisecondsToSecondsRoundedUp(totalMillis - millisPassed);
        // Elapsed fraction of a full turn: 1200 of 5000 ms gives 360 × 0.24 = 86.4 degrees.
        sweepAngle = 360 * (millisPassed / (float) totalMillis);
        // Schedules a redraw so the new seconds and arc appear.
        invalidateSelf();
    }
}
