package nc.renaelcrepus.tna.accessibility

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import nc.renaelcrepus.tna.moc.AppContextHolder

/** Reads the sticky ACTION_BATTERY_CHANGED broadcast. */
object BatteryMonitor {

    /** The last battery broadcast, or null where none has been sent. */
    fun batteryIntent(): Intent? =
        AppContextHolder.context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    /** The battery percentage, or -1 where it is unknown. */
    fun getBatteryLevel(): Int {
        val intent = batteryIntent() ?: return -1
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        return if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }
}
