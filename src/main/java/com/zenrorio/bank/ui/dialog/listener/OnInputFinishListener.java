/*
 * A callback that hands a finished string entry, passed as password, to the implementer.
 */
package com.zenrorio.bank.ui.dialog.listener;

public interface OnInputFinishListener {
    void onInputFinish(String password);
}
