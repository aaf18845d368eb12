/*
 * Shares battery state within the process. A cached manager is cleared by a death recipient. A
 * dispatcher keeps one ACTION_BATTERY_CHANGED receiver registered while it has listeners and
 * passes each broadcast on as a level and charging pair.
 */
package nc.renaelcrepus.tna.moc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import nc.renaelcrepus.tna.accessibility.BatteryMonitor
import java.util.concurrent.CopyOnWriteArrayList

/** The battery state that the lock screen shares: the provider's manager and the battery listeners. */
object BatteryStateHolder {

    /** The manager from the battery-state provider, cached until its process dies. */
    @Volatile
    var batteryStateManager: BatteryStateManager? = null

    object BinderDeathRecipient : IBinder.DeathRecipient {
        override fun binderDied() {
            // Clearing on death means no later read finds a proxy to the dead process.
            batteryStateManager = null
        }
    }

    fun interface BatteryListener {
        fun onBatteryChanged(level: Int, charging: Boolean)
    }

    val dispatcher = Dispatcher()

    /** Delivers level and charging from ACTION_BATTERY_CHANGED while it has listeners. */
    class Dispatcher {
        private val listeners = CopyOnWriteArrayList<BatteryListener>()

        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                deliver(listeners, intent)
            }
        }

        @Synchronized
        fun register(listener: BatteryListener) {
            // addIfAbsent ignores a listener already registered, so it is not added or told twice.
            if (listeners.addIfAbsent(listener)) {
                // A new listener hears the current state at once: the sticky broadcast, which
                // registering the receiver for the first listener gives back.
                val current = if (listeners.size == 1) {
                    AppContextHolder.context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                } else {
                    BatteryMonitor.batteryIntent()
                }
                current?.let { deliver(listOf(listener), it) }
            }
        }

        @Synchronized
        fun unregister(listener: BatteryListener) {
            // The receiver is unregistered only when the last listener leaves; removing an unknown
            // listener does nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                AppContextHolder.context.unregisterReceiver(receiver)
            }
        }

        private fun deliver(to: List<BatteryListener>, intent: Intent) {
            // Both values come from one intent, so a listener never mixes broadcasts; an unknown
            // level arrives as -1.
            val level = BatteryMonitor.getBatteryLevel(intent)
            val charging = BatteryMonitor.isCharging(intent)
            to.forEach { it.onBatteryChanged(level, charging) }
        }
    }
}
