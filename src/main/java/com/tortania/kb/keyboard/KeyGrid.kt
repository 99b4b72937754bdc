package com.tortania.kb.keyboard

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.tortania.kb.GlobalConfig

/** Label of the delete key on the library's keyboards. */
internal const val KEY_DELETE = "删除"

/** Rows of equal keys built in code; a key with an empty label is a blank, inactive cell. */
internal fun keyGrid(context: Context, rows: List<List<String>>, onKey: (String) -> Unit): LinearLayout {
    val grid = LinearLayout(context)
    grid.orientation = LinearLayout.VERTICAL
    grid.setBackgroundColor(Color.parseColor("#D0D0D0"))
    val gap = GlobalConfig.dip2px(0.5f)
    for (row in rows) {
        val line = LinearLayout(context)
        for (label in row) {
            val key = TextView(context)
            key.text = label
            key.gravity = Gravity.CENTER
            key.textSize = 20f
            key.setTextColor(Color.BLACK)
            key.setBackgroundColor(Color.WHITE)
            if (label.isNotEmpty()) key.setOnClickListener { onKey(label) }
            val lp = LinearLayout.LayoutParams(0, GlobalConfig.dip2px(50f), 1f)
            lp.setMargins(gap, gap, gap, gap)
            line.addView(key, lp)
        }
        grid.addView(line, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }
    return grid
}
