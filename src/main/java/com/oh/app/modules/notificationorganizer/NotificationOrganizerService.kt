/*
 * Relays the system notification listener to in-process listeners held in two shared companion
 * lists. Every posted or removed notification goes to each listener in turn. The running service
 * is published in instance from onCreate until onDestroy. onCreate also reaches the monitor so it
 * is listening before the first notification arrives.
 */
package com.oh.app.modules.notificationorganizer

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import nc.renaelcrepus.tna.accessibility.BlockedNotificationMonitor
import java.util.concurrent.CopyOnWriteArrayList

/** The app's notification listener: hands each posted and removed notification to its listeners. */
class NotificationOrganizerService : NotificationListenerService() {

    interface PostedListener {
        /** True where the listener took the notification. */
        fun onNotificationPosted(statusBarNotification: StatusBarNotification): Boolean
    }

    interface RemovedListener {
        fun onNotificationRemoved(statusBarNotification: StatusBarNotification)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The monitor registers itself as a listener when it is first reached.
        BlockedNotificationMonitor.instance
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // Every posted listener is called; their Boolean results are not combined, so one listener
        // taking a notification does not stop the others.
        postedListeners.forEach { it.onNotificationPosted(sbn) }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        removedListeners.forEach { it.onNotificationRemoved(sbn) }
    }

    companion object {
        @Volatile
        var instance: NotificationOrganizerService? = null
        /**
         * Copy-on-write lists let listeners be added or removed from other threads while a
         * callback iterates over a snapshot.
         */
        val postedListeners = CopyOnWriteArrayList<PostedListener>()
        val removedListeners = CopyOnWriteArrayList<RemovedListener>()
    }
}
