/*
 * Wraps a SharedPreferences file of the application context with typed getters and one-call
 * setters. Each get or getMultiProcess call builds a new wrapper, while the platform hands back
 * the same underlying object for a given name.
 */
package nc.renaelcrepus.tna.accessibility

import android.content.Context
import android.content.SharedPreferences
import nc.renaelcrepus.tna.moc.AppContextHolder

/** A named preference file; every put is written at once. */
class PreferenceFile private constructor(private val prefs: SharedPreferences) {

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putInt(key: String, value: Int) {
        // commit writes synchronously on the calling thread before returning, so each put blocks
        // its caller, including the main thread.
        prefs.edit().putInt(key, value).commit()
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).commit()
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).commit()
    }

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).commit()
    }

    companion object {
        /**
         * Both factories read AppContextHolder.context, so calling them before it is set throws;
         * get opens the file in private mode.
         */
        fun get(name: String): PreferenceFile =
            PreferenceFile(AppContextHolder.context.getSharedPreferences(name, Context.MODE_PRIVATE))

        /** For a file that other processes of the app write too. */
        @Suppress("DEPRECATION")
        fun getMultiProcess(name: String): PreferenceFile =
            PreferenceFile(AppContextHolder.context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS))
    }
}
