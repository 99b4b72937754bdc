/*
 * Bottom-anchored dialog that lists bank cards in a RecyclerView through a BankAdapter and reports
 * the chosen card to an OnCommitListener. The amount, card list and listener are stored by setters
 * and read only in setUiBeforeShow. Each time setUiBeforeShow runs, it builds a new adapter from
 * the current list. The positive view reports adapter.getCurrentSelect(), while the cancel view
 * closes without reporting anything.
 */
package com.zenrorio.bank.ui.dialog.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.BankBean;
import com.zenrorio.bank.ui.adapter.BankAdapter;
import com.zenrorio.bank.ui.dialog.widget.base.BottomBaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡选择
 */
public class BankSelectDialog extends BottomBaseDialog<BankSelectDialog> {

    private List<BankBean> bankBeanList;
    private BankAdapter adapter;

    /**
     * 取消按钮
     */
    private View tvCancel;
    private View tvPositive;
    private TextView tvAmount;
    private String amount;
    private RecyclerView recyclerView;

    private OnCommitListener listener;

    /**
     * The window is sized to the full display in pixels. setCancelable(false) keeps the back key
     * from closing it, leaving the two button views as the way out.
     */
    public BankSelectDialog(Context context) {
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
        View inflate = View.inflate(mContext, R.layout.dialog_select_bank, null);
        tvCancel = inflate.findViewById(R.id.dialog_view_cancel);
        tvPositive = inflate.findViewById(R.id.dialog_view_positive);
        tvAmount = inflate.findViewById(R.id.dialog_view_title);
        recyclerView = inflate.findViewById(R.id.recycler_view);
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        // A null amount keeps whatever title text the layout defines.
        if (amount != null) {
            tvAmount.setText(amount);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // A null list is swapped for an empty one, so the adapter always receives a list and
        // simply shows no rows.
        if (bankBeanList == null) {
            bankBeanList = new ArrayList<>();
        }
        adapter = new BankAdapter(bankBeanList);
        recyclerView.setAdapter(adapter);

        tvCancel.setOnClickListener(v -> cancel());
        // The listener receives whatever the adapter reports as the current selection at click
        // time, and the dialog closes afterwards. A null listener only closes it.
        tvPositive.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCommit(adapter.getCurrentSelect());
            }
            cancel();
        });
    }

    public interface OnCommitListener {
        void onCommit(BankBean bankBean);
    }

    public void setListener(OnCommitListener listener) {
        this.listener = listener;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Setting a list after setUiBeforeShow has run does not reach the adapter already attached to
     * the RecyclerView.
     */
    public void setBankBeanList(List<BankBean> bankBeanList) {
        this.bankBeanList = bankBeanList;
    }
}
