package com.pridalio.android.gamebase

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Started by the system with the app (declared in the manifest): readies the cynovio core and
 * the SDK (Gamebase.activeApp) so that Gamebase.initialize can run. It serves no data.
 */
class GamebaseInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        @Suppress("DEPRECATION")
        Gamebase.activeApp(context!!)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
