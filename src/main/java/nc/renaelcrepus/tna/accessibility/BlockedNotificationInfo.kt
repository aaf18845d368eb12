/*
 * Holds one organized notification's fields as plain mutable properties; rowId starts at -1, which
 * no AUTOINCREMENT id takes.
 */
package nc.renaelcrepus.tna.accessibility

import android.app.Notification
import android.app.PendingIntent
import android.graphics.drawable.Drawable

/** One organized notification, as the monitor read it. */
class BlockedNotificationInfo {
    var packageName: String? = null
    var postTime: Long = 0L
    var notification: Notification? = null
    var contentIntent: PendingIntent? = null
    var id: Int = 0
    var tag: String? = null
    var bigPicture: Drawable? = null
    var key: String? = null
    var title: String? = null
    var text: String? = null
    var rowId: Long = -1L
}
