/*
 * Builds a rounded white loading box in code, with a SpinKitView using the ThreeBounce style on
 * the left and a text line on the right. onCreateView creates the views and setUiBeforeShow styles
 * them. The text comes from content, which setContent also pushes into the text view once it
 * exists, so the message can change while the box is showing. Neither the back key nor an outside
 * touch closes it, so the code that shows it must also dismiss it.
 */
package com.zenrorio.bank.ui.dialog.widget;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.dialog.utils.CornerUtils;
import com.zenrorio.bank.ui.dialog.widget.base.BaseDialog;
import com.zenrorio.bank.ui.view.spinkit.SpinKitView;
import com.zenrorio.bank.ui.view.spinkit.style.ThreeBounce;

public class LoadingDialog extends BaseDialog<LoadingDialog> {

    /**
     * 加载框中的文字
     */
    protected String content;
    /**
     * 加载框中的文字大小
     */
    protected float loadTextSize = 16f;
    /**
     * 对话框圆角
     */
    protected float cornerRadius = 10f;

    private SpinKitView mSpinKitView;
    private TextView mTextView;
    private LinearLayout mContainer;

    /**
     * widthScale(0.8f) is applied here. The two cancel flags block both the back key and touches
     * outside the box.
     */
    public LoadingDialog(Context context) {
        super(context);
        widthScale(0.8f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        mContainer = new LinearLayout(mContext);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        mSpinKitView = new SpinKitView(mContext);
        mTextView = new TextView(mContext);
        mContainer.addView(mSpinKitView);
        mContainer.addView(mTextView);
        return mContainer;
    }

    @Override
    public void setUiBeforeShow() {
        // The spinner keeps its natural size with a 16dp margin on every side. The text view takes
        // the remaining width through MATCH_PARENT and gets its own 16dp padding.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        llp.setMargins(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
        mSpinKitView.setLayoutParams(llp);
        mSpinKitView.setColor(mContext.getResources().getColor(R.color.blue_0));
        mSpinKitView.setIndeterminateDrawable(new ThreeBounce());

        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        mTextView.setTextColor(mContext.getResources().getColor(R.color.text_353535));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, loadTextSize);
        // content may still be null here; TextView shows null as empty text.
        mTextView.setText(content);
        mTextView.setLayoutParams(tlp);
        mTextView.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));

        // cornerRadius is treated as dp and passed through dp2px before it becomes the radius of
        // the white background drawable.
        float radius = dp2px(cornerRadius);
        Drawable bgDrawable = CornerUtils.cornerDrawable(mContext.getResources()
                .getColor(R.color.color_white_ff), radius);
        mContainer.setBackgroundDrawable(bgDrawable);
    }

    public Context getInnerContext() {
        return mContext;
    }

    /**
     * Before the text view exists, the value is only kept for setUiBeforeShow. After that, the
     * shown text is updated at once as well.
     */
    public void setContent(String content) {
        this.content = content;
        if (null != mTextView) {
            mTextView.setText(content);
        }
    }
}
