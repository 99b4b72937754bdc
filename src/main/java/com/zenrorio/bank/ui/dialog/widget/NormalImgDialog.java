/*
 * A centered dialog with an optional title, an image and one or two buttons. Setters only store
 * values. setUiBeforeShow copies them into the inflated views, fills empty button texts from
 * string resources, hides the cancel button in one-button mode, and wires each button to call its
 * listener and then cancel(). A setter called after setUiBeforeShow has run does not change the
 * views already filled.
 */
package com.zenrorio.bank.ui.dialog.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.dialog.listener.OnButtonClickListener;
import com.zenrorio.bank.ui.dialog.widget.base.BaseDialog;

public class NormalImgDialog extends BaseDialog<NormalImgDialog> {

    /**
     * Values for setButtonCount. Only BTN_COUNT_ONE changes the layout; any other number,
     * including the default BTN_COUNT_TWO, keeps both buttons.
     */
    public static final int BTN_COUNT_ONE = 1;
    public static final int BTN_COUNT_TWO = 2;

    private TextView tvTitle;
    private ImageView ivImage;
    private TextView tvCancel;
    private TextView tvPositive;

    private int buttonCount = BTN_COUNT_TWO;

    private String titleText;
    private String cancelText;
    private String positiveText;
    private Bitmap bitmap;
    /**
     * Drawable resource id; 0 means none. It is used only when no bitmap is set.
     */
    private int resId;

    private OnButtonClickListener mCancelButtonClickListener;
    private OnButtonClickListener mPositiveButtonClickListener;

    /**
     * The window is first sized to the full display in pixels, and then widthScale(0.8f) is
     * applied. setCancelable(true) lets the back key dismiss it, and that path calls neither
     * button listener.
     */
    public NormalImgDialog(Context context) {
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
        View inflate = View.inflate(mContext, R.layout.dialog_normal_image, null);
        tvTitle = inflate.findViewById(R.id.dialog_view_title);
        ivImage = inflate.findViewById(R.id.dialog_view_image);
        tvCancel = inflate.findViewById(R.id.dialog_view_cancel);
        tvPositive = inflate.findViewById(R.id.dialog_view_positive);
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        // The title view is made visible only for non-empty titleText; otherwise it keeps the
        // visibility set by the layout.
        if (!TextUtils.isEmpty(titleText)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleText);
        }
        // bitmap takes priority over resId. With neither set, the image view shows whatever the
        // layout gives it.
        if (bitmap != null) {
            ivImage.setImageBitmap(bitmap);
        } else if (resId != 0) {
            ivImage.setImageResource(resId);
        }

        // Null or empty texts are replaced by the cancel and positive strings. The replacement is
        // stored back in the field, so a later run of this method keeps it instead of looking it
        // up again.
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
                mCancelButtonClickListener.onButtonClick();
            }
            cancel();
        });
        tvPositive.setOnClickListener(v -> {
            if (null != mPositiveButtonClickListener) {
                mPositiveButtonClickListener.onButtonClick();
            }
            cancel();
        });
    }

    public void setButtonCount(int buttonCount) {
        this.buttonCount = buttonCount;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    /**
     * Either argument may be null, which makes that button only close the dialog.
     */
    public void setOnButtonClickListener(OnButtonClickListener cancelButtonClickListener,
                                         OnButtonClickListener positiveButtonClickListener) {
        mCancelButtonClickListener = cancelButtonClickListener;
        mPositiveButtonClickListener = positiveButtonClickListener;
    }
}
