/*
 * Converts dp to pixels and builds package-specific cache paths from globalContext, which must be
 * set before any call.
 */
package com.tortania.kb

object GlobalConfig {

    fun dip2px(dpValue: Float): Int {
        val scale = globalContext.resources.displayMetrics.density
        // Adding 0.5 rounds half up: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun getCachePath(): String {
        return "/Android/data/" + globalContext.packageName + "/cache/"
    }

    fun getCacheForeverPath(): String {
        return "/Android/data/" + globalContext.packageName + "/cache_forever/"
    }
}
