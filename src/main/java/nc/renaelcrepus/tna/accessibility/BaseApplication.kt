/*
 * Sets up each process at start. It publishes the application context that preference and battery
 * helpers read, then numbers the session, which reads preferences through that context. Finally it
 * registers a receiver that opens the lock screen on every screen-off.
 */
package nc.renaelcrepus.tna.accessibility

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.oh.app.modules.smartlocker.screen.Zodiac1Activity
import nc.renaelcrepus.tna.moc.AppContextHolder

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        AppBootstrap.warmUp()
        // SCREEN_OFF reaches only receivers registered at run time, so this one lives for the
        // whole process.
        registerReceiver(ScreenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    /** Opens the smart lock screen when the screen turns off, while the charging lock is on. */
    private object ScreenOffReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The charging lock counts as on until false is stored.
            if (PreferenceFile.get("screen_lock").getBoolean("MMKV_KEY_IS_CHARGING_LOCK_OPENED", true)) {
                context.startActivity(
                    Intent(context, Zodiac1Activity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
