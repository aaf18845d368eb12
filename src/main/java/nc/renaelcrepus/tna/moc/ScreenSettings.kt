/*
 * Sets up a window in two steps. prepare chooses layout flags and measures the status bar from the
 * platform's status_bar_height dimension. commit applies those flags to the window and records
 * immersive mode. Both results live in companion fields shared by all instances, so
 * statusBarHeight and isImmersive reflect the last call made by any activity.
 */
package nc.renaelcrepus.tna.moc

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/** Lays an activity out behind a transparent status bar: from(activity).prepare().commit(). */
class ScreenSettings private constructor(private val activity: Activity) {
    private var systemUiVisibility = 0

    fun prepare(): ScreenSettings {
        // Layout-fullscreen lets content draw under the status bar. Layout-stable keeps the insets
        // the same as the bars show and hide.
        systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier answers 0 when the dimension is not found, which leaves the height at 0.
        statusBarHeight = if (id != 0) activity.resources.getDimensionPixelSize(id) else 0
        return this
    }

    @Suppress("DEPRECATION")
    fun commit() {
        val window = activity.window
        // Translucent status must be cleared and bar backgrounds enabled, or statusBarColor has no
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // Call prepare first. Otherwise this field is still 0, and commit sets no layout flags.
        window.decorView.systemUiVisibility = systemUiVisibility
        immersive = true
    }

    companion object {
        private var immersive = false

        /** The status bar's height in pixels. */
        var statusBarHeight = 0
            private set

        fun from(activity: Activity) = ScreenSettings(activity)

        /** Whether a screen is laid out behind the status bar. */
        fun isImmersive() = immersive
    }
}
