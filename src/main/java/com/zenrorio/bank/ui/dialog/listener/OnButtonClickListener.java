package com.zenrorio.bank.ui.dialog.listener;

/**
 * 按钮点击回调
 */
public interface OnButtonClickListener {

    /**
     * 按钮的回调
     */
    void onButtonClick();
}
