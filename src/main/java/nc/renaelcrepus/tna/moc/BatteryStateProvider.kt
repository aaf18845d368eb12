/*
 * Hands out a binder through the provider's call method instead of serving rows. A caller asks
 * once for the binder, then calls isCharging on it. Each isCharging call reads BatteryMonitor at
 * that moment. The table operations answer null or zero.
 */
package nc.renaelcrepus.tna.moc

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import nc.renaelcrepus.tna.accessibility.BatteryMonitor

/**
 * content://<package>.batterystate/: call("METHOD_GET_BATTERY_STATE_MANAGER") answers a Bundle whose
 * "EXTRA_KEY_BINDER" holds a BatteryStateManager that reads charging from the sticky battery broadcast.
 */
class BatteryStateProvider : ContentProvider() {

    /**
     * A single binder object lives as long as the provider instance, and every caller gets it.
     * Because isCharging is evaluated per call, a binder fetched once keeps reporting the current
     * state.
     */
    private val manager = object : BatteryStateManager.Stub() {
        override fun isCharging(): Boolean = BatteryMonitor.isCharging()
    }

    /**
     * Returning true marks the provider as loaded. Nothing is prepared here, because the binder is
     * already built when the instance is constructed.
     */
    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Any other method name answers null, which a caller sees the same way as a provider that
        // failed.
        if (method != "METHOD_GET_BATTERY_STATE_MANAGER") return null
        return Bundle().apply { putBinder("EXTRA_KEY_BINDER", manager) }
    }

    /**
     * No cursor is ever served; the provider is reached only through call.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
