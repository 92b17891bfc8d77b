/*
 * Shared paint settings for drawing text; the typeface is created once, when the class loads.
 */
package widget;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextStyles {
    public static final Paint.Style fillStyle = Paint.Style.FILL;
    public static final Paint.Style strokeStyle = Paint.Style.STROKE;
    public static final Typeface typeface = Typeface.create("Helvetica", Typeface.NORMAL);
    public static final Paint.Align centerAlign = Paint.Align.CENTER;
}
