package com.zenrorio.bank.ui.dialog.listener;

/**
 * 选择器回传的监听接口
 */
public interface OnPickerClickListener {

    /**
     * 选择按钮的回调
     * @param year 选中的年
     * @param month 选中的月
     */
    void onButtonClick(int year, int month);
}
