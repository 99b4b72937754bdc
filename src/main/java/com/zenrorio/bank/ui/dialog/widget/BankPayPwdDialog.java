/*
 * Bottom-anchored dialog that asks for a bank card payment password. It shows an optional amount
 * as the title, lets a DigitView collect the input, and hands the DigitView's result string to an
 * OnCommitListener. The amount and the listener are stored by their setters and read only in
 * setUiBeforeShow, so both must be set before that runs.
 */
package com.zenrorio.bank.ui.dialog.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.dialog.widget.base.BottomBaseDialog;
import com.zenrorio.bank.ui.view.DigitView;

/**
 * 银行卡支付密码界面
 */
public class BankPayPwdDialog extends BottomBaseDialog<BankPayPwdDialog> {
    /**
     * 取消按钮
     */
    private View tvCancel;
    private TextView tvAmount;
    private DigitView digitView;

    private String amount;
    private OnCommitListener listener;

    /**
     * The window is stretched to the full display width and height in pixels. setCancelable(false)
     * stops the back key from dismissing it, so the cancel view and the confirm action are what
     * close it.
     */
    public BankPayPwdDialog(Context context) {
        super(context);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        window.setAttributes(lp);
        setCancelable(false);
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(mContext, R.layout.dialog_pay_pwd, null);
        tvCancel = inflate.findViewById(R.id.dialog_view_cancel);

        tvAmount = inflate.findViewById(R.id.dialog_view_title);
        digitView = inflate.findViewById(R.id.digit_view);
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        // A null amount leaves the layout's own title text in place.
        if (amount != null) {
            tvAmount.setText(amount);
        }
        // 给键盘界面设置监听器
        tvCancel.setOnClickListener(v -> cancel());
        // The listener runs before cancel(), while the dialog is still open. With no listener the
        // result is dropped and the dialog just closes.
        digitView.setOnConfirmClickListener(result -> {
            if (listener != null) {
                listener.onCommit(result);
            }
            cancel();
        });
    }

    public interface OnCommitListener {
        void onCommit(String result);
    }

    public void setListener(OnCommitListener listener) {
        this.listener = listener;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

}
