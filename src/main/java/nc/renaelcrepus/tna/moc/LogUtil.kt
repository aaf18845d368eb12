/*
 * Writes error messages, with an optional throwable, to logcat under one shared tag.
 */
package nc.renaelcrepus.tna.moc

import android.util.Log

object LogUtil {
    private const val TAG = "OhApp"

    @JvmStatic
    fun error(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }
}
