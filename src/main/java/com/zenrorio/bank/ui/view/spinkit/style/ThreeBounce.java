/*
 * Draws three dots whose sizes follow a looping animator. Every update stores the animated value
 * in fraction and invalidates, and draw turns fraction into one scale per dot. start runs the
 * animator only if it is not already started, and stop cancels it and resets fraction.
 */
package com.zenrorio.bank.ui.view.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Three dots in a row that grow and shrink in turn, one cycle every 1.4 s.
 */
public class ThreeBounce extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;

    public ThreeBounce() {
        paint.setColor(0xFFFFFFFF);
        animator.setDuration(1400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Bounds of 90 by 20 px give 30 px cells and a radius of min(30, 20) / 2 * 0.8 = 8 px.
        float cellWidth = bounds.width() / 3f;
        float radius = Math.min(cellWidth, bounds.height()) / 2f * 0.8f;
        for (int i = 0; i < 3; i++) {
            // Each dot runs 0.16 of a cycle behind the one before it, and rests for the last
            // fifth of its cycle.
            float t = (fraction - i * 0.16f + 1f) % 1f;
            // The +1 keeps t positive, since % keeps the sign of a negative left side. At fraction
            // 0.1 the second dot gets t = 0.94 and rests, while the first, at t = 0.1, has scale
            // sin(π/8) ≈ 0.38.
            float scale = t < 0.8f ? (float) Math.sin(Math.PI * t / 0.8f) : 0f;
            canvas.drawCircle(bounds.left + cellWidth * (i + 0.5f), bounds.exactCenterY(),
                    radius * scale, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the antialiased circles never cover the whole bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
        fraction = 0f;
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
