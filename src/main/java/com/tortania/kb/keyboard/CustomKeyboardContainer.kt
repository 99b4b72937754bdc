/*
 * Replaces the system keyboard with a built-in key grid for the EditTexts inside an activity's
 * content view. attachKeyBoardView builds the grid, walks the view tree once to hook each
 * EditText's focus changes, and adds the grid hidden at the bottom of the content. Gaining focus
 * shows the grid and records that EditText as target; losing focus hides it. onKey writes each key
 * press into the current target.
 */
package com.tortania.kb.keyboard

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

/**
 * The library's ID-card keyboard (1-9, X, 0, delete). attachKeyBoardView() puts it at the bottom
 * of the activity's content and shows it instead of the system keyboard while an EditText of that
 * content has focus.
 */
class CustomKeyboardContainer(private val activity: Activity, private val type: Int) {

    companion object {
        const val IDCERT_TYPE = 1
    }

    private lateinit var keyboard: View
    private var target: EditText? = null

    fun attachKeyBoardView() {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        // Only IDCERT_TYPE gets an X key; any other type leaves that cell blank, and keyGrid gives
        // a blank label no click listener.
        val extra = if (type == IDCERT_TYPE) "X" else ""
        keyboard = keyGrid(activity, listOf(listOf("1", "2", "3"), listOf("4", "5", "6"),
            listOf("7", "8", "9"), listOf(extra, "0", KEY_DELETE))) { onKey(it) }
        keyboard.visibility = View.GONE
        // Hooking runs before the grid is added, so the grid's own views are not walked.
        hook(content)
        content.addView(keyboard, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        // A field that already has focus gets no focus-change event, so the grid is shown for it
        // here.
        val focused = content.findFocus()
        if (focused is EditText) show(focused)
    }

    private fun hook(view: View) {
        if (view is EditText) {
            view.showSoftInputOnFocus = false
            view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) show(view) else hide(view) }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) hook(view.getChildAt(i))
        }
    }

    private fun show(editText: EditText) {
        target = editText
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        keyboard.visibility = View.VISIBLE
    }

    private fun hide(editText: EditText) {
        // target is cleared only when it is still this field, so a late hide from an old field
        // keeps the newer target.
        if (target == editText) target = null
        keyboard.visibility = View.GONE
    }

    private fun onKey(key: String) {
        val editText = target ?: return
        val text = editText.text
        // The selection may run backwards, so min and max order it; a negative start means no
        // cursor, and keys then go at the end.
        var start = minOf(editText.selectionStart, editText.selectionEnd)
        var end = maxOf(editText.selectionStart, editText.selectionEnd)
        if (start < 0) {
            start = text.length
            end = text.length
        }
        // Example: text "12" with the cursor at 2: delete removes "2"; with "12" selected, "5"
        // replaces it to give "5".
        if (key != KEY_DELETE) {
            text.replace(start, end, key)
        } else if (start != end) {
            text.delete(start, end)
        } else if (start > 0) {
            text.delete(start - 1, start)
        }
    }
}
