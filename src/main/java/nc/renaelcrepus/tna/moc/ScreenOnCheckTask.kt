/*
 * Runs on the activity's handler and keeps reposting itself while the screen stays off. Once the
 * screen is on, it logs the view event a single time and stops.
 */
package nc.renaelcrepus.tna.moc

import android.os.PowerManager
import com.oh.app.modules.smartlocker.screen.Zodiac1Activity

/** Waits, 500 ms at a time, for the screen to come on, then counts the news view as seen. */
class ScreenOnCheckTask(
    private val activity: Zodiac1Activity,
    private val powerManager: PowerManager,
    private val time: Long
) : Runnable {

    @Suppress("DEPRECATION")
    override fun run() {
        if (powerManager.isScreenOn) {
            // time is the value given at construction, not the moment the screen turned on.
            activity.lastCheckTime = time
            Analytics.logEvent("ad_smartlock_should_viewed2", null)
        } else {
            activity.handler.postDelayed(this, 500L)
        }
    }
}
