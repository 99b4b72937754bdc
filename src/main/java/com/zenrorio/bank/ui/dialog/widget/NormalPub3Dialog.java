/*
 * Shows a dialog with a title, a message and three buttons (left cancel, middle and right
 * positive), where each button runs its own optional callback and then cancels the dialog. Callers
 * store text, icon, span and listeners through the setters, none of which touch the views.
 * onCreateView looks the views up from the layout and setUiBeforeShow fills them, so onCreateView
 * must run before setUiBeforeShow or the TextView fields are still null. Empty button labels fall
 * back to string resources, and a content span replaces the plain content text.
 */
package com.zenrorio.bank.ui.dialog.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.dialog.listener.OnButtonClickListener;
import com.zenrorio.bank.ui.dialog.widget.base.BaseDialog;

/**
 * 3个按钮
 */
public class NormalPub3Dialog extends BaseDialog<NormalPub3Dialog> {

    /**
     * Drawable resource id drawn left of the title; 0 means no icon.
     */
    private int titleIcon;
    private String titleText;
    private String contentText;
    /**
     * When non-null, replaces contentText in the content view.
     */
    private SpannableStringBuilder contentSpan;
    private String cancelTextL;
    private String positiveTextM;
    private String positiveTextR;

    /**
     * Any of these may be null; a click on that button then only cancels the dialog.
     */
    private OnButtonClickListener mCancelLButtonClickListener, mPositiveMButtonClickListener, mPositiveRButtonClickListener;

    private TextView tvTitle, tvContent, tvCancelL, tvPositiveM, tvPositiveR;

    public NormalPub3Dialog(Context context) {
        super(context);

        // Removes decor padding and sets the window to the full display size in pixels before
        // widthScale(0.8f) is called; e.g. on a 1080x2340 display the attributes get width 1080
        // and height 2340.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = dm.widthPixels;
        attributes.height = dm.heightPixels;
        window.setAttributes(attributes);

        widthScale(0.8f);

        // The back key may cancel this dialog without any button callback running.
        setCancelable(true);
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(mContext, R.layout.dialog_normal_pub3, null);

        tvTitle = view.findViewById(R.id.dialog_view_title);
        tvContent = view.findViewById(R.id.dialog_view_content);
        tvCancelL = view.findViewById(R.id.dialog_view_cancel_l);
        tvPositiveM = view.findViewById(R.id.dialog_view_positive_m);
        tvPositiveR = view.findViewById(R.id.dialog_view_positive_r);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // The title is made visible only when text is set; otherwise it keeps its layout
        // visibility, though an icon is still applied to it.
        if (!TextUtils.isEmpty(titleText)){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleText);
        }
        if (titleIcon != 0) {
            Drawable leftDrawable = mContext.getResources().getDrawable(titleIcon);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }

        // Null or empty content becomes "" and is stored back into the field.
        if (TextUtils.isEmpty(contentText)){
            contentText = "";
        }
        tvContent.setText(contentText);
        // The span wins over plain text by overwriting the text set just above.
        if (contentSpan != null) {
            tvContent.setText(contentSpan);
        }

        // Empty labels are replaced by string resources and written back to the fields, so later
        // shows reuse them; middle and right both default to the same positive string, so callers
        // wanting distinct labels must set them.
        if (TextUtils.isEmpty(cancelTextL)){
            cancelTextL = mContext.getString(R.string.cancel);
        }
        tvCancelL.setText(cancelTextL);
        if (TextUtils.isEmpty(positiveTextM)){
            positiveTextM = mContext.getString(R.string.positive);
        }
        tvPositiveM.setText(positiveTextM);
        if (TextUtils.isEmpty(positiveTextR)){
            positiveTextR = mContext.getString(R.string.positive);
        }
        tvPositiveR.setText(positiveTextR);

        // Each click runs its listener first, then cancel(), so the callback sees the dialog still
        // open and every button closes it.
        tvCancelL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelLButtonClickListener != null) {
                    mCancelLButtonClickListener.onButtonClick();
                }
                cancel();
            }
        });
        tvPositiveM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveMButtonClickListener != null) {
                    mPositiveMButtonClickListener.onButtonClick();
                }
                cancel();
            }
        });
        tvPositiveR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveRButtonClickListener != null) {
                    mPositiveRButtonClickListener.onButtonClick();
                }
                cancel();
            }
        });
    }

    /**
     * Setters only store values; they reach the views the next time setUiBeforeShow runs.
     */
    public void setTitleIcon(int icon){
        this.titleIcon = icon;
    }

    public void setTitleText(String titleText){
        this.titleText = titleText;
    }

    public void setContentText(String contentText){
        this.contentText = contentText;
    }

    public void setCancelLText(String cancelTextL) {
        this.cancelTextL = cancelTextL;
    }

    public void setPositiveMText(String positiveTextM) {
        this.positiveTextM = positiveTextM;
    }

    public void setPositiveRText(String positiveTextR) {
        this.positiveTextR = positiveTextR;
    }

    public void setContentSpan(SpannableStringBuilder contentSpan) {
        this.contentSpan = contentSpan;
    }

    /**
     * Replaces all three listeners at once; pass null for buttons that need no callback.
     */
    public void setOnButtonClickListener(OnButtonClickListener cancelL, OnButtonClickListener positiveM, OnButtonClickListener positiveR){
        this.mCancelLButtonClickListener = cancelL;
        this.mPositiveMButtonClickListener = positiveM;
        this.mPositiveRButtonClickListener = positiveR;
    }
}
