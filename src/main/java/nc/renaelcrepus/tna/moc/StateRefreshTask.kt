/*
 * Checks destroyed on the timer thread and again on the UI thread, because the screen can be
 * destroyed in between. A null activity skips the refresh.
 */
package nc.renaelcrepus.tna.moc

import java.util.TimerTask

/** Refreshes the lock screen's state on its UI thread until the screen is destroyed. */
class StateRefreshTask(private val state: ActivityState) : TimerTask() {

    override fun run() {
        if (state.destroyed) return
        state.activity?.runOnUiThread {
            if (!state.destroyed) state.refresh()
        }
    }
}
