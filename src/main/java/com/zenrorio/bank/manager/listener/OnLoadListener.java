/*
 * A one-method callback interface; implementers do their load work in onLoad.
 */
package com.zenrorio.bank.manager.listener;

/**
 * 加载时回调
 */
public interface OnLoadListener {
    void onLoad();
}
