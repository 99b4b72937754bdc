package com.tortania.kb

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Must be assigned before any GlobalConfig call, or reading it throws
 * UninitializedPropertyAccessException.
 */
lateinit var globalContext: Context//全局Context

/**
 * Created by Android before Application.onCreate, so the library has its context before any
 * activity. Declared in the app's manifest; it serves no data.
 */
class InitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        globalContext = context!!.applicationContext ?: context!!
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int = 0
}
