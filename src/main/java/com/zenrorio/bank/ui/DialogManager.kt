/*
 * Builds the app's dialogs: a centred loading dialog showing an animated GIF, and a bottom
 * pay-confirmation sheet filled from a map. Each public builder inflates its layout and passes the
 * view to a private helper. The helper creates a BaseDialog and registers it with the activity
 * lifecycle, so it dismisses itself on destroy. It also makes the dialog non-cancelable, sizes and
 * places the window, and shows it. Callers get back a dialog that is already showing and must
 * dismiss it themselves, for example from their click listeners.
 */
package com.zenrorio.bank.ui

import android.app.Dialog
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenrorio.bank.R
import com.zenrorio.bank.ui.dialog.BaseDialog

/**
* 加载框Dialog
* */
fun loadingDialog(activity : AppCompatActivity) : Dialog{
    // The view is inflated with no parent, so the window size comes from the helper and not from
    // the layout's root params.
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_image,null)
    // The dialog is already showing before Glide starts loading the GIF.
    val dialog = createCenterDialog(activity, view)
    val imageView : ImageView = view.findViewById(R.id.dialog_loading_image)
    // RESOURCE keeps the decoded result in Glide's disk cache, so later loading dialogs reuse it.
    Glide.with(view).asGif().load(R.mipmap.loading_bar)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .into(imageView)
    return dialog
}

/**
 * 支付Dialog
 * 一行标题
 * 一行价格显示
 * 一行操作按钮
 */
fun bottomPayConfirmDialog(activity : AppCompatActivity, params : Map<String,String>, closeListener: View.OnClickListener, btListener: View.OnClickListener) : Dialog{
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_confirm,null)
    val dialog = createBottomDialog(activity, view)
    /**关闭按钮*/
    val close = view.findViewById<ImageView>(R.id.dialog_pay_close)
    close.setOnClickListener(closeListener )

    val title = view.findViewById<TextView>(R.id.dialog_pay_title)
    /**设置title*/
    title.text = params["title"]
    val price = view.findViewById<TextView>(R.id.dialog_pay_price)
    /**设置价格*/
    price.text = params["price"]
    /**操作按钮*/
    view.findViewById<Button>(R.id.dialog_pay_bt).setOnClickListener(btListener)
    return dialog
}

/**
 * 设置底部弹窗
 */
private fun createBottomDialog(activity : AppCompatActivity,viewContent : View) : Dialog {
    val dialog = BaseDialog(activity, R.style.ActionSheetDialogStyle)
    // With this registration, BaseDialog dismisses itself when the activity is destroyed.
    activity.lifecycle.addObserver(dialog)
    /**设置底部控件*/
    val dialogWindow = dialog.window
    if (dialogWindow != null) {
        dialogWindow.setGravity(Gravity.BOTTOM)
        // Back presses do not close the dialog, so the close button's listener is the way out.
        dialog.setCancelable(false)
        dialogWindow.setContentView(viewContent)
        val m: DisplayMetrics = activity.resources.displayMetrics
        val p: WindowManager.LayoutParams = dialogWindow.attributes
        // The sheet spans the full screen width, with its height left as it is.
        p.width = m.widthPixels
        dialogWindow.attributes = p
    }
    dialog.show()
    return dialog
}

/**
 * 设置中心弹窗
 */
private fun createCenterDialog(activity : AppCompatActivity,viewContent : View) : Dialog {
    val dialog = BaseDialog(activity)
    activity.lifecycle.addObserver(dialog)
    /**设置居中控件*/
    val dialogWindow = dialog.window
    if (dialogWindow != null) {
        dialog.setCancelable(false)
        dialogWindow.setContentView(viewContent)
        val m: DisplayMetrics = activity.resources.displayMetrics
        val p: WindowManager.LayoutParams = dialogWindow.attributes
        // On a 1080×2340 screen this gives a 540×234 pixel window.
        p.width = (m.widthPixels * 0.5).toInt()
        p.height = (m.heightPixels * 0.1).toInt()
        p.gravity = Gravity.CENTER
        dialogWindow.attributes = p
    }
    dialog.show()
    return dialog
}
