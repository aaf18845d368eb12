/*
 * Fills the resolver's name cache by asking for every installed package's label once, querying the
 * package manager for each package not yet cached.
 */
package nc.renaelcrepus.tna.accessibility

/** Loads the installed apps' names, which the organizer's toasts use, ahead of the first toast. */
class NotificationPreloadTask private constructor() : Runnable {

    override fun run() {
        AppNameResolver.INSTANCE.installedPackages.forEach { AppNameResolver.INSTANCE.getAppName(it) }
    }

    companion object {
        val instance = NotificationPreloadTask()
    }
}
