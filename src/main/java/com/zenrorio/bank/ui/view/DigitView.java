/*
 * A six-digit password pad built entirely in code: a row of six boxes above a four-row key grid.
 * Digit keys call input and the 删除 key calls delete. Both redraw the boxes from the digits buffer
 * through updateBoxes. When the sixth digit arrives, the buffer is emptied and the boxes cleared
 * before the optional listener receives the digits, so the pad is ready for a new entry at once.
 */
package com.zenrorio.bank.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 六位支付密码键盘, built in code: a row of six boxes showing ● for each digit entered, then keys
 * 1-9, 0 and 删除. The sixth digit hands the six digits to the confirm listener and clears the
 * input.
 */
public class DigitView extends LinearLayout {

    /**
     * LENGTH sizes the box array, caps the buffer and decides when the callback fires.
     */
    private static final int LENGTH = 6;

    private final TextView[] boxes = new TextView[LENGTH];
    private final StringBuilder digits = new StringBuilder();
    private OnConfirmClickListener listener;

    public DigitView(Context context) {
        this(context, null);
    }

    public DigitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout boxRow = new LinearLayout(context);
        boxRow.setPadding(SizeUtils.dp2px(16), SizeUtils.dp2px(16), SizeUtils.dp2px(16), SizeUtils.dp2px(16));
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            box.setTextColor(Color.parseColor("#333333"));
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            // This stroke width of 1 is in raw pixels, not dp.
            border.setStroke(1, Color.parseColor("#cccccc"));
            box.setBackground(border);
            // Width 0 with weight 1 shares the row equally among the six boxes.
            boxRow.addView(box, new LayoutParams(0, SizeUtils.dp2px(44), 1));
            boxes[i] = box;
        }
        addView(boxRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The empty bottom-left cell gets no listener, so it is an inert spacer.
        String[][] keys = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "删除"}};
        for (String[] row : keys) {
            LinearLayout keyRow = new LinearLayout(context);
            for (String key : row) {
                TextView tvKey = new TextView(context);
                tvKey.setText(key);
                tvKey.setGravity(Gravity.CENTER);
                tvKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tvKey.setTextColor(Color.parseColor("#333333"));
                tvKey.setBackgroundColor(Color.WHITE);
                if ("删除".equals(key)) {
                    tvKey.setOnClickListener(v -> delete());
                } else if (!key.isEmpty()) {
                    tvKey.setOnClickListener(v -> input(key));
                }
                LayoutParams lp = new LayoutParams(0, SizeUtils.dp2px(52), 1);
                // The 1px margins let the #eeeeee row background show as lines between the white
                // keys.
                lp.setMargins(1, 1, 1, 1);
                keyRow.addView(tvKey, lp);
            }
            keyRow.setBackgroundColor(Color.parseColor("#eeeeee"));
            addView(keyRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void input(String digit) {
        if (digits.length() >= LENGTH) return;
        digits.append(digit);
        updateBoxes();
        // Example: "12345" plus "6" gives result "123456"; the buffer clears and the boxes blank,
        // then the callback runs.
        if (digits.length() == LENGTH) {
            String result = digits.toString();
            digits.setLength(0);
            updateBoxes();
            if (listener != null) {
                listener.onConfirmClick(result);
            }
        }
    }

    private void delete() {
        // Delete on an empty buffer does nothing.
        if (digits.length() == 0) return;
        digits.deleteCharAt(digits.length() - 1);
        updateBoxes();
    }

    private void updateBoxes() {
        for (int i = 0; i < LENGTH; i++) {
            // Example: with two digits, boxes 0 and 1 show ● and boxes 2 to 5 are empty.
            boxes[i].setText(i < digits.length() ? "●" : "");
        }
    }

    /**
     * 输入满六位时回调
     */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmClickListener {
        /**
         * @param result the six digits entered, e.g. "123456"
         */
        void onConfirmClick(String result);
    }
}
