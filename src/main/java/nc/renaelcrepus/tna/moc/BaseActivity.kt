/*
 * Gives activities an overridable unlock that by default just finishes them.
 */
package nc.renaelcrepus.tna.moc

import android.app.Activity

open class BaseActivity : Activity() {

    /** Leaves the screen. */
    open fun unlock() {
        finish()
    }
}
