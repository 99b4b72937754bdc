package com.zenrorio.bank.ui.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

import com.zenrorio.bank.ui.dialog.widget.base.BaseDialog;

/**
 * 操作条目的选择回调
 */
public interface OnOperationItemClickListener {

    /**
     * 操作条目选择的回调
     *
     * @param dialog   Dialog对象
     * @param parent   AdapterView
     * @param view     当前View
     * @param position 条目位置
     * @param id       对应Id
     */
    void onOperationItemClick(BaseDialog dialog, AdapterView<?> parent, View view, int position, long id);
}
