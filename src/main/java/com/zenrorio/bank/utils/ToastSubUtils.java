package com.zenrorio.bank.utils;

import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.ToastUtils;

/**
 * 提示工具类，通过 ToastUtils 显示
 */
public class ToastSubUtils {

    /**
     * Shows a warning; a null or empty text shows nothing.
     */
    public static void showWarning(String text) {
        if (TextUtils.isEmpty(text)) return;
        ToastUtils.showShort(text);
    }

    public static void showWarning(@StringRes int resId) {
        ToastUtils.showShort(resId);
    }

    /**
     * Shows a success message; a null or empty text shows nothing.
     */
    public static void showSuccess(String text) {
        if (TextUtils.isEmpty(text)) return;
        ToastUtils.showShort(text);
    }

    public static void showSuccess(@StringRes int resId) {
        ToastUtils.showShort(resId);
    }
}
