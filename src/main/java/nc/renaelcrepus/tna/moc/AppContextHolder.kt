/*
 * Reading context before it is set throws, since the property is lateinit.
 */
package nc.renaelcrepus.tna.moc

import android.content.Context

/** The application context, set by the Application class when the process starts. */
object AppContextHolder {
    @JvmStatic
    lateinit var context: Context
}
