/*
 * A centered dialog with an optional title and icon, a single text field, and one or two buttons.
 * Each button passes the field's current text to its own OnInputFinishListener and then closes the
 * dialog. Values given to the setters are read only in setUiBeforeShow, which fills the views,
 * supplies default button texts and wires the clicks. The setters must therefore be called before
 * it runs.
 */
package com.zenrorio.bank.ui.dialog.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.dialog.listener.OnInputFinishListener;
import com.zenrorio.bank.ui.dialog.widget.base.BaseDialog;

public class NormalInputDialog extends BaseDialog<NormalInputDialog> {

    /**
     * Button-count values. Only BTN_COUNT_ONE hides the cancel button; any other number keeps both
     * buttons.
     */
    public static final int BTN_COUNT_ONE = 1;
    public static final int BTN_COUNT_TWO = 2;

    private int buttonCount = BTN_COUNT_TWO;

    private TextView tvTitle;
    private EditText etInput;
    private TextView tvCancel;
    private TextView tvPositive;

    /**
     * Drawable resource id for the title's leading icon; 0 means no icon.
     */
    private int titleIcon;

    private String titleText;
    private String contentText;
    private String hint;
    private String cancelText;
    private String positiveText;

    private OnInputFinishListener mCancelButtonClickListener;
    private OnInputFinishListener mPositiveButtonClickListener;

    /**
     * The window is sized to the full display, then widthScale(0.8f) is applied. The back key can
     * dismiss the dialog, and then no input listener is called, because the listeners are reached
     * only from the button clicks.
     */
    public NormalInputDialog(Context context) {
        super(context);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        window.setAttributes(lp);
        widthScale(0.8f);
        setCancelable(true);
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(mContext, R.layout.dialog_normal_input, null);
        tvTitle = inflate.findViewById(R.id.dialog_view_title);
        etInput = inflate.findViewById(R.id.dialog_view_input);
        tvCancel = inflate.findViewById(R.id.dialog_view_cancel);
        tvPositive = inflate.findViewById(R.id.dialog_view_positive);
        return inflate;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUiBeforeShow() {
        if (!TextUtils.isEmpty(titleText)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleText);
        }
        // The icon is set whether or not titleText made the title visible. It is placed at the
        // start of the title at its intrinsic size.
        if (titleIcon != 0) {
            Drawable drawable = mContext.getResources().getDrawable(titleIcon);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // hint is applied whenever it is non-null, so an empty string replaces any layout hint
        // with nothing. contentText, by contrast, is applied only when it is non-empty.
        if (hint != null) {
            etInput.setHint(hint);
        }
        if (!TextUtils.isEmpty(contentText)) {
            etInput.setText(contentText);
            // Puts the cursor after the preset text, so typing appends to it. For example, "abc"
            // leaves the cursor at index 3.
            etInput.setSelection(contentText.length());
        }

        // Null or empty button texts fall back to the string resources, and the fallback is
        // written back into the field.
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = mContext.getString(R.string.cancel);
        }
        tvCancel.setText(cancelText);
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = mContext.getString(R.string.positive);
        }
        tvPositive.setText(positiveText);
        if (BTN_COUNT_ONE == buttonCount) {
            tvCancel.setVisibility(View.GONE);
        }

        // 点击监听
        tvCancel.setOnClickListener(v -> {
            if (null != mCancelButtonClickListener) {
                mCancelButtonClickListener.onInputFinish(etInput.getText().toString());
            }
            cancel();
        });
        tvPositive.setOnClickListener(v -> {
            if (null != mPositiveButtonClickListener) {
                mPositiveButtonClickListener.onInputFinish(etInput.getText().toString());
            }
            cancel();
        });
    }

    public void setButtonCount(int buttonCount) {
        this.buttonCount = buttonCount;
    }

    public void setTitleIcon(int titleIcon) {
        this.titleIcon = titleIcon;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    /**
     * Either argument may be null; that button then only closes the dialog.
     */
    public void setOnButtonClickListener(OnInputFinishListener cancelButtonClickListener,
                                         OnInputFinishListener positiveButtonClickListener) {
        mCancelButtonClickListener = cancelButtonClickListener;
        mPositiveButtonClickListener = positiveButtonClickListener;
    }
}
