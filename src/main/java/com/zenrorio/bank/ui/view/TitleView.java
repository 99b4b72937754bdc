/*
 * Builds a title bar of fixed parts: a back label pinned to the start edge and a bold single-line
 * title centred over the whole bar, both TextViews added to this FrameLayout in the constructor.
 * The title is read once from the layout's text attribute and can later be replaced with
 * setTitleText. Taps on the back label go to whatever listener setListener was last given.
 */
package com.zenrorio.bank.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 标题栏: a back control on the left and a centred title, both built in code. The title text
 * comes from the layout's android:text, either literal or a string reference.
 */
public class TitleView extends FrameLayout {

    /**
     * Holds one attribute, so its value is read from index 0 of the TypedArray.
     */
    private static final int[] ATTRS = {android.R.attr.text};

    private TextView tvBack;
    private TextView tvTitle;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CharSequence title = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            title = a.getText(0);
            // Returns the TypedArray for reuse; it is not read after this.
            a.recycle();
        }
        setMinimumHeight(SizeUtils.dp2px(48));

        tvBack = new TextView(context);
        tvBack.setText("< 返回");
        tvBack.setContentDescription("返回");
        tvBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvBack.setGravity(Gravity.CENTER_VERTICAL);
        tvBack.setPadding(SizeUtils.dp2px(16), 0, SizeUtils.dp2px(16), 0);
        // Full bar height makes the label's touch area as tall as the bar, not only its text line.
        addView(tvBack, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setSingleLine(true);
        addView(tvTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 返回按钮的点击监听
     */
    public void setListener(OnClickListener listener) {
        tvBack.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }
}
