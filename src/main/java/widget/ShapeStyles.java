/*
 * Shared fill styles and a yellow colour, parsed from hex once when the class loads.
 */
package widget;

import android.graphics.Color;
import android.graphics.Paint;

public final class ShapeStyles {
    public static final Paint.Style fillStyle = Paint.Style.FILL;
    public static final Paint.Style innerFillStyle = Paint.Style.FILL;
    public static final int yellowColor = Color.parseColor("#FFCC4D");
}
