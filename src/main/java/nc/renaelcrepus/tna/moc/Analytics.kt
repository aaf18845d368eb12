/*
 * Writes each event as one info line tagged Analytics, parameters in Map's toString form, e.g.
 * open {from=home}.
 */
package nc.renaelcrepus.tna.moc

import android.util.Log

/** Logs each event and its parameters to Logcat: the analytics service is not part of this program. */
object Analytics {
    private const val TAG = "Analytics"

    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>?) {
        Log.i(TAG, if (params == null) name else "$name $params")
    }
}
