package com.tortania.kb

import android.content.Context

/**
 * Must be assigned before any GlobalConfig call, or reading it throws
 * UninitializedPropertyAccessException.
 */
lateinit var Globaclcontext: Context//全局Context
