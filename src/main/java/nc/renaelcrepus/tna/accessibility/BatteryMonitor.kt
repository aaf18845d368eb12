/*
 * Reads battery state from ACTION_BATTERY_CHANGED. Registering a null receiver returns the sticky
 * broadcast without listening. Both readers take either that intent or one passed in, such as an
 * intent delivered to a receiver.
 */
package nc.renaelcrepus.tna.accessibility

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import nc.renaelcrepus.tna.moc.AppContextHolder

/** Reads the ACTION_BATTERY_CHANGED broadcast, by default the sticky one. */
object BatteryMonitor {

    /** The last battery broadcast, or null where none has been sent. */
    fun batteryIntent(): Intent? =
        AppContextHolder.context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    /** The battery percentage, or -1 where it is unknown. */
    @JvmOverloads
    fun getBatteryLevel(intent: Intent? = batteryIntent()): Int {
        if (intent == null) return -1
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Integer division scales level to 100, e.g. level 3 of scale 4 gives 75; a missing level
        // or a non-positive scale gives -1.
        return if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }

    fun isCharging(intent: Intent? = batteryIntent()): Boolean {
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }
}
