/*
 * Bottom-anchored dialog with two NumberPickers, one for a year (1900–2050) and one for a month
 * (1–12). Starting values come from setYear and setMonth, or from the current date when either is
 * left at 0. setUiBeforeShow sets the ranges and values, fills default button texts, and wires
 * both buttons to pass the pickers' current year and month to their OnPickerClickListener before
 * closing.
 */
package com.zenrorio.bank.ui.dialog.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.dialog.listener.OnPickerClickListener;
import com.zenrorio.bank.ui.dialog.widget.base.BottomBaseDialog;

import java.util.Calendar;

/**
 * 两个picker选择，可以选择年月这样的
 */
public class NormalPickerDialog extends BottomBaseDialog<NormalPickerDialog> {

    private NumberPicker yearNumberPicker;
    private NumberPicker monthNumberPicker;

    /**
     * 0 means unset for both fields. month is 1-based, so 1 is January, matching the month
     * picker's range.
     */
    private int year;
    private int month;

    private TextView tvCancel;
    private TextView tvPositive;

    private String cancelText;
    private String positiveText;

    private OnPickerClickListener mCancelButtonClickListener;
    private OnPickerClickListener mPositiveButtonClickListener;

    /**
     * The window is sized to the full display in pixels. setCancelable(true) lets the back key
     * close it without calling either listener.
     */
    public NormalPickerDialog(Context context) {
        super(context);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        window.setAttributes(lp);
        setCancelable(true);
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(mContext, R.layout.dialog_picker, null);
        tvCancel = inflate.findViewById(R.id.dialog_view_cancel);
        tvPositive = inflate.findViewById(R.id.dialog_view_positive);
        yearNumberPicker = inflate.findViewById(R.id.year_picker);
        monthNumberPicker = inflate.findViewById(R.id.month_picker);
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {

        // Null or empty texts fall back to the cancel and positive string resources, and the
        // fallback is stored back in the field.
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = mContext.getString(R.string.cancel);
        }
        tvCancel.setText(cancelText);
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = mContext.getString(R.string.positive);
        }
        tvPositive.setText(positiveText);

        // 未设置年月时默认取当前年月
        Calendar calendar = Calendar.getInstance();
        // Year and month default separately. For example, setYear(2020) with no month shows 2020
        // together with the current month.
        if (0 == year) {
            year = calendar.get(Calendar.YEAR);
        }
        if (0 == month) {
            // Calendar.MONTH counts from 0, so adding 1 maps it onto the picker's 1–12 range. In
            // March it returns 2, which is stored as 3.
            month = calendar.get(Calendar.MONTH) + 1;
        }

        // The range is set before setValue, so the year is checked against 1900–2050 rather than
        // an earlier range. A year outside that range is not kept as given.
        yearNumberPicker.setMinValue(1900);
        yearNumberPicker.setMaxValue(2050);
        yearNumberPicker.setValue(year);
        // Blocks focus for the picker's inner text field, so the value is changed by scrolling
        // rather than by typing.
        yearNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        monthNumberPicker.setMinValue(1);
        monthNumberPicker.setMaxValue(12);
        monthNumberPicker.setValue(month);
        monthNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 点击监听
        tvCancel.setOnClickListener(v -> {
            if (null != mCancelButtonClickListener) {
                mCancelButtonClickListener.onButtonClick(yearNumberPicker.getValue(), monthNumberPicker.getValue());
            }
            cancel();
        });
        tvPositive.setOnClickListener(v -> {
            if (null != mPositiveButtonClickListener) {
                mPositiveButtonClickListener.onButtonClick(yearNumberPicker.getValue(), monthNumberPicker.getValue());
            }
            cancel();
        });
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    /**
     * Either listener may be null, which leaves that button only closing the dialog.
     */
    public void setOnButtonClickListener(OnPickerClickListener cancelButtonClickListener,
                                         OnPickerClickListener positiveButtonClickListener) {
        mCancelButtonClickListener = cancelButtonClickListener;
        mPositiveButtonClickListener = positiveButtonClickListener;
    }
}
