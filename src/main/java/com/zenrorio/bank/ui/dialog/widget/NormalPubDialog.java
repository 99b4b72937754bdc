/*
 * Shows a confirm dialog with a title, a message and one or two buttons, cancel and positive,
 * where each click runs an optional callback and then cancels the dialog. Setters only store
 * values. onCreateView looks up the views and setUiBeforeShow copies the stored values into them,
 * so it must follow onCreateView. Back presses and outside taps do not close it, so a button is
 * the only way out. Content given as a span becomes clickable through link movement.
 */
package com.zenrorio.bank.ui.dialog.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.dialog.listener.OnButtonClickListener;
import com.zenrorio.bank.ui.dialog.widget.base.BaseDialog;

/**
 * 确认和取消提示框
 */

public class NormalPubDialog extends BaseDialog<NormalPubDialog> {

    /**
     * Values for setButtonCount; ONE hides the cancel button, and any other value, including TWO,
     * keeps both.
     */
    public static final int BTN_COUNT_ONE = 1;
    public static final int BTN_COUNT_TWO = 2;

    private int buttonCount;
    private int titleIcon;
    private String titleText;
    private String contentText;
    private SpannableStringBuilder contentSpan;
    private String cancelText;
    private String positiveText;

    private OnButtonClickListener mCancelButtonClickListener, mPositiveButtonClickListener;

    private TextView tvTitle, tvContent, tvCancel, tvPositive;

    public NormalPubDialog(Context context) {
        super(context);

        // Two buttons until setButtonCount changes it.
        buttonCount = BTN_COUNT_TWO;
        widthScale(0.8f);
        // Window width and height are set to the display's full pixel size with decor padding
        // removed, after widthScale(0.8f) has been called.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = dm.widthPixels;
        attributes.height = dm.heightPixels;
        window.setAttributes(attributes);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(mContext, R.layout.dialog_normal_pub, null);

        tvTitle = view.findViewById(R.id.dialog_view_title);
        tvContent = view.findViewById(R.id.dialog_view_content);
        tvCancel = view.findViewById(R.id.dialog_view_cancel);
        tvPositive = view.findViewById(R.id.dialog_view_positive);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        if (!TextUtils.isEmpty(titleText)){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleText);
        }
        // titleIcon is a drawable resource id; 0 skips it.
        if (titleIcon != 0) {
            Drawable leftDrawable = mContext.getResources().getDrawable(titleIcon);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }

        if (TextUtils.isEmpty(contentText)){
            contentText = "";
        }
        tvContent.setText(contentText);
        // A span replaces the plain text and gets LinkMovementMethod so clickable spans inside it
        // respond to taps; plain text gets no movement method.
        if (contentSpan != null) {
            tvContent.setText(contentSpan);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Defaults are written back to the fields, so they persist across later shows.
        if (TextUtils.isEmpty(cancelText)){
            cancelText = mContext.getString(R.string.cancel);
        }
        tvCancel.setText(cancelText);
        if (TextUtils.isEmpty(positiveText)){
            positiveText = mContext.getString(R.string.positive);
        }
        tvPositive.setText(positiveText);

        // Only the value 1 hides cancel; e.g. setButtonCount(3) still shows both buttons. Hiding
        // sets GONE but the click listener below is still attached.
        if (BTN_COUNT_ONE == buttonCount){
            tvCancel.setVisibility(View.GONE);
        }

        // Listener first, then cancel(); since the dialog is not cancelable, this is the only path
        // that closes it.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelButtonClickListener != null) {
                    mCancelButtonClickListener.onButtonClick();
                }
                cancel();
            }
        });
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveButtonClickListener != null) {
                    mPositiveButtonClickListener.onButtonClick();
                }
                cancel();
            }
        });
    }

    public void setButtonCount(int count){
        this.buttonCount = count;
    }

    public void setTitleIcon(int icon){
        this.titleIcon = icon;
    }

    public void setTitleText(String titleText){
        this.titleText = titleText;
    }

    public void setContentText(String contentText){
        this.contentText = contentText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setContentSpan(SpannableStringBuilder contentSpan) {
        this.contentSpan = contentSpan;
    }

    /**
     * Either listener may be null; that button then just cancels the dialog.
     */
    public void setOnButtonClickListener(OnButtonClickListener cancel, OnButtonClickListener positive){
        this.mCancelButtonClickListener = cancel;
        this.mPositiveButtonClickListener = positive;
    }
}
