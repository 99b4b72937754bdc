package com.zenrorio.bank.ui.view.decoration.divider;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A divider line of one color, 1 px thick.
 */
public class ColorDivider {

    private final Paint paint = new Paint();

    public ColorDivider(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Thickness of the line in pixels.
     */
    public int getSize() {
        return 1;
    }

    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
