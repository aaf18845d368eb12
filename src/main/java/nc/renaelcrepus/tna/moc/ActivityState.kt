/*
 * Holds the lock screen's battery state and views. batteryListener stores each update and posts
 * refresh to the attached activity's UI thread. refresh writes level and charging into the label,
 * battery view and description texts.
 */
package nc.renaelcrepus.tna.moc

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.oh.app.R
import com.oh.app.modules.smartlocker.view.BatteryLevelView
import java.util.Timer

/** What the lock screen shows of the battery, and the views it shows it in. */
class ActivityState {
    var activity: Activity? = null
    lateinit var headerContainer: ViewGroup
    lateinit var levelLabel: TextView
    lateinit var batteryView: BatteryLevelView
    lateinit var descLabel1: TextView
    lateinit var descLabel2: TextView

    @Volatile
    var level: Int = -1

    @Volatile
    var charging: Boolean = false
    var refreshTimer: Timer? = null

    @Volatile
    var destroyed: Boolean = false

    val batteryListener = BatteryStateHolder.BatteryListener { level, charging ->
        this.level = level
        this.charging = charging
        // With no activity the update is stored but not shown; refresh needs every lateinit view
        // set, or it throws.
        activity?.runOnUiThread { refresh() }
    }

    fun refresh() {
        val context = levelLabel.context
        levelLabel.text = context.getString(R.string.smart_locker_battery_level, level)
        batteryView.setLevel(level, charging)
        descLabel1.setText(if (charging) R.string.smart_locker_charging else R.string.smart_locker_not_charging)
        descLabel2.setText(if (charging) R.string.smart_locker_charging_desc else R.string.smart_locker_not_charging_desc)
    }
}
