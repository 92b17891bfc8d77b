/*
 * Shared paint constants: CloseIconDrawable takes its round stroke cap from here, and
 * CountdownDrawable takes its styles and text alignment.
 */
package widget;

import android.graphics.Paint;

public final class PaintStyles {
    public static final Paint.Style fillStyle = Paint.Style.FILL;
    public static final Paint.Style strokeStyle = Paint.Style.STROKE;
    public static final Paint.Align centerAlign = Paint.Align.CENTER;
    public static final Paint.Cap roundCap = Paint.Cap.ROUND;
}
