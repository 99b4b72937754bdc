package com.zenrorio.bank.ui.dialog.utils;

import android.graphics.drawable.GradientDrawable;

/**
 * 圆角背景工具类
 */
public class CornerUtils {

    /**
     * A solid rectangle of the given color with all four corners rounded by radius pixels.
     */
    public static GradientDrawable cornerDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
