/*
 * A payment-password dialog anchored at the bottom of the screen, collecting six digits from a
 * keyGrid. Each key press goes through onKey, which edits the digits buffer and redraws the six
 * boxes through showDigits. On the sixth digit the buffer is emptied and the boxes blanked before
 * the optional listener gets the password, the dialog and the message view. Without a listener the
 * six digits are dropped.
 */
package com.tortania.kb.keyboard

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.tortania.kb.GlobalConfig

/**
 * Payment-password dialog: six masked boxes above the library's digit keys. The listener gets the
 * six digits, this dialog and its message TextView (gone until the caller shows it); the boxes
 * then clear, and the dialog stays open until the caller dismisses it.
 */
class InputPayPwdDialog(context: Context) : Dialog(context) {

    /**
     * Added left to right in init; showDigits fills them by index.
     */
    private val boxes = ArrayList<TextView>()
    /**
     * Holds at most six digits and is emptied as soon as it reaches six.
     */
    private val digits = StringBuilder()
    private val message = TextView(context)
    /**
     * Optional; when null, a completed entry is cleared and goes nowhere.
     */
    private var listener: ((String, Dialog, TextView) -> Unit)? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val pad = GlobalConfig.dip2px(16f)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val title = TextView(context)
        title.text = "请输入支付密码"
        title.textSize = 17f
        title.setTextColor(Color.BLACK)
        title.gravity = Gravity.CENTER
        title.setPadding(pad, pad, pad, pad)
        root.addView(title, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER
        val size = GlobalConfig.dip2px(44f)
        // Six boxes match the six-digit limit in onKey.
        repeat(6) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.textSize = 18f
            box.setTextColor(Color.BLACK)
            val border = GradientDrawable()
            border.setColor(Color.WHITE)
            border.setStroke(GlobalConfig.dip2px(1f), Color.GRAY)
            box.background = border
            row.addView(box, LinearLayout.LayoutParams(size, size))
            boxes.add(box)
        }
        root.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        message.setTextColor(Color.RED)
        message.gravity = Gravity.CENTER
        message.setPadding(pad, pad / 2, pad, 0)
        message.visibility = View.GONE
        root.addView(message, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // The blank bottom-left cell has no listener, so it does nothing.
        val keys = keyGrid(context, listOf(listOf("1", "2", "3"), listOf("4", "5", "6"),
            listOf("7", "8", "9"), listOf("", "0", KEY_DELETE))) { onKey(it) }
        val keysParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        keysParams.topMargin = pad
        root.addView(keys, keysParams)

        setContentView(root)
        // The window spans the full width and sits at the bottom of the screen.
        window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    fun setInputPasswordListener(listener: (pwd: String, dialog: Dialog, view: TextView) -> Unit) {
        this.listener = listener
    }

    private fun onKey(key: String) {
        if (key == KEY_DELETE) {
            // Delete on an empty buffer does nothing.
            if (digits.isNotEmpty()) digits.setLength(digits.length - 1)
        } else if (digits.length < 6) {
            digits.append(key)
        }
        // Example: "12345" plus "6" gives "123456"; the buffer resets and the boxes blank before
        // the listener runs, so the listener sees an empty entry and can show an error in message
        // for a retry.
        if (digits.length == 6) {
            val pwd = digits.toString()
            digits.setLength(0)
            showDigits()
            listener?.invoke(pwd, this, message)
        } else {
            showDigits()
        }
    }

    private fun showDigits() {
        for (i in boxes.indices) boxes[i].text = if (i < digits.length) "●" else ""
    }
}
