/*
 * Handles the lock screen menu's close item. It clears the stored charging-lock switch first, then
 * dismisses the menu window if there is one, then finishes the activity.
 */
package nc.renaelcrepus.tna.moc

import android.view.View
import com.oh.app.modules.smartlocker.screen.Zodiac1Activity
import nc.renaelcrepus.tna.accessibility.PreferenceFile

/** The menu's close item: turns the charging lock off and leaves the lock screen. */
class CloseMenuClickListener(private val activity: Zodiac1Activity) : View.OnClickListener {

    override fun onClick(v: View) {
        PreferenceFile.get("screen_lock").putBoolean("MMKV_KEY_IS_CHARGING_LOCK_OPENED", false)
        activity.menuWindow?.dismiss()
        activity.finish()
    }
}
