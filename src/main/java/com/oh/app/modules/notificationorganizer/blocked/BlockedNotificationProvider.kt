/*
 * Keeps organized notifications in a single SQLite table behind a content provider. insert and
 * delete write through the helper and notify observers of the one table URI. Cursors from query
 * watch that same URI, so open lists reload after any change. The helper opens the database lazily
 * on first use, and every operation works on the whole table whatever URI it is given.
 */
package com.oh.app.modules.notificationorganizer.blocked

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/** The organized notifications: one SQLite table of (_id, package_name, title, text, post_time). */
class BlockedNotificationProvider : ContentProvider() {

    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = object : SQLiteOpenHelper(context, "blocked_notification.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, " +
                        "title TEXT, text TEXT, post_time INTEGER)"
                )
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = helper.writableDatabase.insert(TABLE, null, values)
        // SQLite insert returns -1 on failure; then no change is announced and null goes back to
        // the caller.
        if (id == -1L) return null
        val contentUri = contentUri(context!!)
        context!!.contentResolver.notifyChange(contentUri, null)
        // The new row's URI is the table URI with the row id appended, e.g. id 7 gives
        // .../blocked_notification/7.
        return ContentUris.withAppendedId(contentUri, id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        helper.readableDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder).apply {
            // Registering the cursor on the table URI lets the notifyChange calls in insert and
            // delete invalidate it.
            setNotificationUri(context!!.contentResolver, contentUri(context!!))
        }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val count = helper.writableDatabase.delete(TABLE, selection, selectionArgs)
        // Observers are told only when at least one row was removed.
        if (count > 0) context!!.contentResolver.notifyChange(contentUri(context!!), null)
        return count
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    companion object {
        private const val TABLE = "blocked_notification"

        /**
         * The authority is the package name plus .blocked_notification, so it has to match the
         * authority the provider is declared under.
         */
        fun contentUri(context: Context): Uri =
            Uri.parse("content://" + context.packageName + ".blocked_notification/" + TABLE)

        /** Where a new row is inserted: the table itself. */
        fun insertUri(context: Context): Uri = contentUri(context)
    }
}
