/*
 * A plain holder that pairs an operation name with an int resource id for one menu list entry.
 */
package com.zenrorio.bank.ui.dialog.entity;

/**
 * 菜单列表的实体对象类
 */
public class DialogMenuItem {
    public String mOperName;
    public int mResId;

    public DialogMenuItem(String mOperName, int mResId) {
        this.mOperName = mOperName;
        this.mResId = mResId;
    }
}
