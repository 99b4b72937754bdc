package com.zenrorio.bank.ui.dialog.widget.base;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.zenrorio.bank.R;

/**
 * 所有对话框的基类
 * <p>
 * The window covers the whole screen with a transparent background, and the view from
 * onCreateView sits centred in it. The view is created once, in onCreate; setUiBeforeShow runs
 * before each show. A tap beside the view cancels the dialog when it is cancelable and cancels on
 * outside touches.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;

    /**
     * Share of the screen width given to the view. 0 keeps the view's own width.
     */
    private float mWidthScale;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private View mContentView;

    public BaseDialog(Context context) {
        super(context, R.style.TransparentDialog);
        mContext = context;
    }

    /**
     * 创建对话框的内容，只调用一次
     */
    public abstract View onCreateView();

    /**
     * 每次显示前设置界面
     */
    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(mContext);
        mContentView = onCreateView();
        // Taps on the view itself must not reach the root, which treats taps as outside touches.
        mContentView.setClickable(true);
        root.addView(mContentView, contentLayoutParams());
        root.setOnClickListener(v -> {
            if (mCancelable && mCanceledOnTouchOutside) {
                cancel();
            }
        });
        setContentView(root, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Set after setContentView: building the decor of a floating dialog theme resets the
        // window to wrap its content.
        getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A widthScale set after the first show applies from the next show on.
        mContentView.setLayoutParams(contentLayoutParams());
        setUiBeforeShow();
    }

    /**
     * Size and place of the view in the full-screen window.
     */
    protected FrameLayout.LayoutParams contentLayoutParams() {
        int width = mWidthScale > 0
                ? (int) (mContext.getResources().getDisplayMetrics().widthPixels * mWidthScale)
                : WRAP_CONTENT;
        return new FrameLayout.LayoutParams(width, WRAP_CONTENT, Gravity.CENTER);
    }

    /**
     * 设置对话框宽度占屏幕宽度的比例，例如 0.8f
     */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        mWidthScale = widthScale;
        return (T) this;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        mCanceledOnTouchOutside = cancel;
    }

    public int dp2px(float dp) {
        return SizeUtils.dp2px(dp);
    }
}
