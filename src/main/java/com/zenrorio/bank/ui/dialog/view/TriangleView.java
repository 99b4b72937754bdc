/*
 * Draws a filled triangle in one colour across the view's full bounds. It points up for
 * Gravity.TOP and down for Gravity.BOTTOM. setColor and setGravity store the new value and call
 * invalidate, so onDraw runs again with it. Any other gravity, including the default 0, leaves the
 * path empty and nothing is drawn.
 */
package com.zenrorio.bank.ui.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * 三角View
 */
public class TriangleView extends View {
    /**
     * Defaults to 0, which is fully transparent, so the triangle stays invisible until setColor is
     * called.
     */
    private int mColor;
    private int mGravity;
    /**
     * The paint and path are created once and reused on every draw, so onDraw allocates nothing.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.mColor = color;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.mGravity = gravity;
        invalidate();
    }

    public int getColor() {
        return this.mColor;
    }

    public int getGravity() {
        return this.mGravity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = this.getWidth();
        final int height = this.getHeight();

        mPaint.setColor(mColor);


        // Clears the previous draw's triangle before the new outline is built.
        mPath.reset();
        if (this.mGravity == Gravity.TOP) {
            // The apex sits at the top middle, with the base along the bottom edge. For example,
            // width 21 and height 10 give points (10,0), (0,10) and (21,10), since 21/2 is integer
            // division.
            mPath.moveTo(width / 2, 0);
            mPath.lineTo(0, height);
            mPath.lineTo(width, height);
            mPath.close();
        } else if (this.mGravity == Gravity.BOTTOM) {
            mPath.moveTo(0, 0);
            mPath.lineTo(width, 0);
            mPath.lineTo(width / 2, height);
            mPath.close();
        }

        canvas.drawPath(mPath, mPaint);

    }
}
