package com.zenrorio.bank.ui.dialog

import android.app.Dialog
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.zenrorio.bank.R

/**
 * A Dialog that, once added as a lifecycle observer, dismisses itself when its owner reaches
 * ON_DESTROY; its theme defaults to TransparentDialog.
 */
class BaseDialog(context : Context, theme:Int  = R.style.TransparentDialog) : Dialog(context,theme),LifecycleObserver{
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun close(){
        dismiss()
    }
}
