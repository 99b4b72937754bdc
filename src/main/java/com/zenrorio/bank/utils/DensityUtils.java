package com.zenrorio.bank.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕显示工具类
 */
public class DensityUtils {

    /**
     * Keeps the activity's text at the default size: sp scale like dp, whatever the system font
     * size setting.
     */
    @SuppressWarnings("deprecation")
    public static void setDefaultDisplay(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.scaledDensity = metrics.density;
    }
}
