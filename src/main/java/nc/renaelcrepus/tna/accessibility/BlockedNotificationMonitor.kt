/*
 * Intercepts notifications through NotificationOrganizerService's posted and removed listener
 * lists. For a package on the blocked list it only fires a content-change signal. When the
 * organizer is enabled, any other notification with a title or text is copied into a
 * BlockedNotificationInfo, cancelled from the status bar, stored through
 * BlockedNotificationProvider on a new thread, and announced by a toast at most once per 10
 * seconds. The singleton's init registers both listeners, seeds blockedPackages from prefs and
 * observes the provider URI so later pref changes refresh the list. blockedPackages is the shared
 * state: listener callbacks read it while the observer rewrites it.
 */
package nc.renaelcrepus.tna.accessibility

import android.app.Notification
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.ContentObserver
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.oh.app.R
import com.oh.app.modules.notificationorganizer.NotificationOrganizerReceiver
import com.oh.app.modules.notificationorganizer.NotificationOrganizerService
import com.oh.app.modules.notificationorganizer.blocked.BlockedNotificationProvider
import java.util.concurrent.CopyOnWriteArrayList
import nc.renaelcrepus.tna.moc.AppContextHolder

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
class BlockedNotificationMonitor private constructor() {

    /**
     * Copy-on-write, so contains() in the listeners sees a consistent snapshot while the observer
     * rewrites the list, without locking.
     */
    private val blockedPackages = CopyOnWriteArrayList<String>()

    /**
     * With a null Handler, onChange is not posted to any looper.
     */
    private val blockedPackagesObserver: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            val blockedPackagesPref: ArrayList<String> =
                NotificationOrganizerPrefs.getBlockedPackages()
            // Updated in place, so a package on both the old and the new list is never missing.
            blockedPackages.retainAll(blockedPackagesPref)
            // Example: old [a, b] and new [b, c] give [b] after retainAll, then [b, c].
            // addAllAbsent skips entries already present, so a duplicate in the pref list is
            // stored once.
            blockedPackages.addAllAbsent(blockedPackagesPref)
        }
    }

    /**
     * Kept as a single field so the contains() check in init can find an earlier registration of
     * this same object.
     */
    private val postedListener = NotificationPostedListener()

    private inner class NotificationPostedListener : NotificationOrganizerService.PostedListener {

        // Returns false whenever the notification is left in place, and true only after it has
        // been cancelled and queued for storage.
        override fun onNotificationPosted(statusBarNotification: StatusBarNotification): Boolean {
            // A blocked package is only signalled, never cancelled or stored. An empty package
            // name skips this branch.
            if (!TextUtils.isEmpty(statusBarNotification.packageName)
                && blockedPackages.contains(statusBarNotification.packageName)
            ) {
                AppContextHolder.context.also {
                    it.contentResolver.notifyChange(
                        Uri.parse(
                            "content://" + it.packageName + ".vital_notification_posted"
                        ), null
                    )
                }
                return false
            }

            // With the organizer off, every non-blocked notification is left untouched.
            if (!NotificationOrganizerPrefs.isOrganizerEnabled()) {
                return false
            }

            val notificationInfo = BlockedNotificationInfo()
            notificationInfo.packageName = statusBarNotification.packageName
            notificationInfo.postTime = statusBarNotification.postTime
            notificationInfo.notification = statusBarNotification.notification
            notificationInfo.contentIntent = statusBarNotification.notification.contentIntent
            notificationInfo.id = statusBarNotification.id
            // A null tag becomes "", which is also what the package/tag/id cancel path below
            // receives.
            notificationInfo.tag = statusBarNotification.tag ?: ""
            try {
                // Inflating bigContentView builds real views in this process so the framework
                // ImageView's drawable can be taken. Any exception only leaves bigPicture unset.
                val identifier = AppContextHolder.context.resources
                    .getIdentifier("big_picture", "id", "android")
                if (statusBarNotification.notification.bigContentView != null) {
                    val view = statusBarNotification.notification.bigContentView
                        .apply(AppContextHolder.context, null)
                        .findViewById<ImageView>(identifier)
                    if (view != null) {
                        notificationInfo.bigPicture = view.drawable
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            notificationInfo.key = statusBarNotification.key

            val notification: Notification? = notificationInfo.notification
            val extras: Bundle? = if (notification != null) {
                try {
                    // The extras field is read by reflection. Any failure yields null and sends
                    // control to the view-inflation path.
                    notification.javaClass.getField("extras").get(notification) as Bundle
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }

            if (extras == null) {
                // Without extras, read title and text from the rendered notification views
                var title = ""
                try {
                    val identifier = AppContextHolder.context.resources
                        .getIdentifier("title", "id", "android")
                    // bigContentView is read first, but whenever contentView exists its title
                    // replaces that value, even with an empty string.
                    title = statusBarNotification.notification.bigContentView
                        ?.apply(AppContextHolder.context, null)
                        ?.findViewById<TextView>(identifier)
                        ?.text?.toString() ?: ""
                    if (statusBarNotification.notification.contentView != null) {
                        title = statusBarNotification.notification.contentView
                            .apply(AppContextHolder.context, null)
                            .findViewById<TextView>(identifier)
                            ?.text?.toString() ?: ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                notificationInfo.title = title

                var text = ""
                try {
                    val identifier = AppContextHolder.context.resources
                        .getIdentifier("text", "id", "android")
                    // Same precedence as for the title: contentView, when present, overrides
                    // bigContentView.
                    text = statusBarNotification.notification.bigContentView
                        ?.apply(AppContextHolder.context, null)
                        ?.findViewById<TextView>(identifier)
                        ?.text?.toString() ?: ""
                    if (statusBarNotification.notification.contentView != null) {
                        text = statusBarNotification.notification.contentView
                            .apply(AppContextHolder.context, null)
                            .findViewById<TextView>(identifier)
                            ?.text?.toString() ?: ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                notificationInfo.text = text
            } else {
                val extrasTitle: CharSequence = extras.getCharSequence("android.title") ?: ""
                val extrasBigTitle: CharSequence = extras.getCharSequence("android.title.big") ?: ""
                // The big title wins over the plain title. Example: title "Mail" and big title "3
                // new" give "3 new".
                notificationInfo.title = if (extrasBigTitle.isNotEmpty()) {
                    extrasBigTitle.toString()
                } else if (extrasTitle.isNotEmpty()) {
                    extrasTitle.toString()
                } else {
                    ""
                }
                // Text falls back in order: android.text, then textLines joined by newlines, then
                // subText, then "". Example: empty text and lines ["a", "b"] give "a\nb".
                var content: CharSequence? = extras.getCharSequence("android.text")
                if (TextUtils.isEmpty(content)) {
                    content = extras.getCharSequenceArray("android.textLines")?.joinToString("\n")
                }
                notificationInfo.text = if (TextUtils.isEmpty(content)) {
                    val subText = extras.getCharSequence("android.subText")
                    if (!TextUtils.isEmpty(subText)) subText.toString() else ""
                } else {
                    content.toString()
                }
            }

            // Notifications with neither title nor text are left in place and not recorded.
            if (TextUtils.isEmpty(notificationInfo.title)
                && TextUtils.isEmpty(notificationInfo.text)
            ) {
                return false
            }

            // A key cancels the single posted notification, and SecurityException is caught.
            // Otherwise the package, tag and id triple is used. Both paths need
            // NotificationOrganizerService.instance to be set, or `!!` throws.
            if (!TextUtils.isEmpty(notificationInfo.key)) {
                try {
                    NotificationOrganizerService.instance!!.cancelNotification(notificationInfo.key)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            } else {
                NotificationOrganizerService.instance!!.cancelNotification(
                    notificationInfo.packageName,
                    notificationInfo.tag,
                    notificationInfo.id
                )
            }

            // -1 means no toast has been shown yet. Example: a toast at time t blocks others until
            // more than 10 000 ms have passed, so t+9 s shows none and t+11 s shows one and stores
            // the new time.
            val sendToastTimeMillis =
                NotificationOrganizerPrefs.prefs.getLong("PREF_KEY_SEND_TOAST_TIME_MILLIS", -1L)
            if (sendToastTimeMillis == -1L
                || System.currentTimeMillis() - sendToastTimeMillis > 10 * 1000
            ) {
                // The timestamp is written before posting, so notifications arriving while the
                // toast is queued do not post a second one.
                NotificationOrganizerPrefs.prefs.putLong(
                    "PREF_KEY_SEND_TOAST_TIME_MILLIS",
                    System.currentTimeMillis()
                )
                // A Toast needs a thread with a Looper, so it is posted to the main one.
                Handler(Looper.getMainLooper()).post(
                    BlockedNotificationTask.UI(
                        notificationInfo
                    )
                )
            }

            // Each accepted notification gets its own short-lived thread for the insert, so the
            // listener returns without waiting for storage.
            Thread(
                BlockedNotificationTask.DB(
                    notificationInfo
                )
            ).start()

            return true
        }

    }

    /**
     * The UI and DB runnables each wrap their own task over the same info object, so rowId set by
     * processDB lands on the shared info.
     */
    private class BlockedNotificationTask private constructor(
        private val info: BlockedNotificationInfo
    ) {

        class UI(info: BlockedNotificationInfo) : Runnable {

            private val taskImpl = BlockedNotificationTask(info)

            override fun run() {
                taskImpl.processUI()
            }

        }

        class DB(info: BlockedNotificationInfo) : Runnable {

            private val taskImpl = BlockedNotificationTask(info)

            override fun run() {
                taskImpl.processDB()
            }

        }

        /**
         * No toast is shown when the app name cannot be resolved.
         */
        fun processUI() {
            val appName: String? =
                AppNameResolver.INSTANCE.getAppName(info.packageName)
            if (null != appName) {
                AppContextHolder.context.also {
                    Toast.makeText(
                        it,
                        it.getString(
                            R.string.notification_organizer_blocked_app_toast,
                            appName
                        ), Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        /**
         * Only package name, title, text and post time are stored. The notification object, intent
         * and picture are not persisted.
         */
        fun processDB() {
            val contentValues = ContentValues().apply {
                put(
                    "package_name",
                    info.packageName
                )
                put(
                    "title",
                    info.title
                )
                put(
                    "text",
                    info.text
                )
                put(
                    "post_time",
                    info.postTime
                )
            }
            var newUri: Uri? = null
            // An IllegalArgumentException from the insert is swallowed and leaves newUri null, so
            // rowId stays unset.
            try {
                newUri = AppContextHolder.context.contentResolver
                    .insert(
                        BlockedNotificationProvider.insertUri(AppContextHolder.context),
                        contentValues
                    )
            } catch (e: IllegalArgumentException) {
            }
            if (null != newUri) {
                // ContentUris.parseId returns -1 when the URI has no last path segment, so rowId
                // is only set for a real id.
                val id: Long = ContentUris.parseId(newUri)
                if (id != -1L) {
                    info.rowId = id
                }
            }
        }

    }

    /**
     * Kept as a field for the same registration check as postedListener.
     */
    private val removedListener = NotificationRemovedListener()

    private inner class NotificationRemovedListener : NotificationOrganizerService.RemovedListener {

        // Removal of a blocked package's notification only fires its own change signal. Stored
        // rows are not touched.
        override fun onNotificationRemoved(statusBarNotification: StatusBarNotification) {
            if (!TextUtils.isEmpty(statusBarNotification.packageName)
                && blockedPackages.contains(statusBarNotification.packageName)
            ) {
                AppContextHolder.context.also {
                    it.contentResolver.notifyChange(
                        Uri.parse(
                            "content://" + it.packageName + ".vital_notification_removed"
                        ), null
                    )
                }
            }
        }

    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the first access to
     * instance must happen on a thread that has one. The warm-up runs now and again 3 s later.
     */
    init {
        if (!AppBootstrap.isWarmedUp()) {
            AppBootstrap.warmUp()
            Handler().postDelayed(StartupWarmupRunnable, 3 * 1000L)
        }

        // Each listener is added at most once, even if the lists already hold it.
        if (!NotificationOrganizerService.postedListeners.contains(postedListener)) {
            NotificationOrganizerService.postedListeners.add(postedListener)
        }
        if (!NotificationOrganizerService.removedListeners.contains(removedListener)) {
            NotificationOrganizerService.removedListeners.add(removedListener)
        }

        // getAllBlockedPackages seeds the list here, while the observer refreshes it from
        // getBlockedPackages.
        blockedPackages.clear()
        blockedPackages.addAll(NotificationOrganizerPrefs.getAllBlockedPackages())
        // notifyForDescendants is true, so a change to any URI under the provider's content URI
        // triggers a refresh.
        AppContextHolder.context.contentResolver
            .registerContentObserver(
                BlockedNotificationProvider.contentUri(
                    AppContextHolder.context
                ), true, blockedPackagesObserver
            )
        // The preload runs at minimum priority so it yields to the listener and UI work.
        val preloadThread = Thread(NotificationPreloadTask.instance)
        preloadThread.setPriority(Thread.MIN_PRIORITY)
        preloadThread.start()
        // The flag is only ever set to true here, recording that the organizer was enabled at
        // least once when the monitor was built.
        if (NotificationOrganizerPrefs.isOrganizerEnabled()) {
            NotificationOrganizerPrefs.prefs.putBoolean(
                "PREF_KEY_IS_NOTIFICATION_ORGANIZER_ENABLE_ONCE",
                true
            )
        }
        // The receiver is registered at runtime only on API 26 and above. The package scheme is
        // needed because package broadcasts carry a package: data URI and would not match the
        // filter without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val filter = IntentFilter()
            filter.addDataScheme("package")
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            AppContextHolder.context.registerReceiver(
                NotificationOrganizerReceiver(),
                filter
            )
        }
    }

    /**
     * Runs the delayed second warm-up scheduled in init.
     */
    private object StartupWarmupRunnable : Runnable {

        override fun run() {
            AppBootstrap.warmUp()
            AppBootstrap.isWarmedUp()
        }

    }

    companion object {

        @JvmField
        @Volatile
        var instance = BlockedNotificationMonitor()

    }

}
