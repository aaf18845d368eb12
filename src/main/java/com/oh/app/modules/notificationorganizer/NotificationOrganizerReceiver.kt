/*
 * Deletes every stored notification row of a removed package through the provider, which notifies
 * observers of the table URI when rows go.
 */
package com.oh.app.modules.notificationorganizer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oh.app.modules.notificationorganizer.blocked.BlockedNotificationProvider

/** Deletes a removed app's organized notifications. */
class NotificationOrganizerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_PACKAGE_REMOVED) return
        // The package name is the scheme-specific part of the package: data URI; a broadcast
        // without data deletes nothing.
        val packageName = intent.data?.schemeSpecificPart ?: return
        context.contentResolver.delete(
            BlockedNotificationProvider.contentUri(context), "package_name = ?", arrayOf(packageName)
        )
    }
}
