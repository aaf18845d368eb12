/*
 * Reads the organizer's settings from the notification_organizer file, opened anew on each access
 * to prefs.
 */
package nc.renaelcrepus.tna.accessibility

/** The notification organizer's settings. */
object NotificationOrganizerPrefs {

    val prefs: PreferenceFile
        get() = PreferenceFile.get("notification_organizer")

    /**
     * On unless stored off: this program holds no switch for it, and the system's notification-access
     * grant is the user's consent.
     */
    fun isOrganizerEnabled(): Boolean = prefs.getBoolean("PREF_KEY_IS_NOTIFICATION_ORGANIZER_ENABLE", true)

    /** The packages that the organizer leaves alone, stored comma-separated. */
    fun getAllBlockedPackages(): ArrayList<String> =
        prefs.getString("PREF_KEY_BLOCKED_PACKAGES", "")!!.split(',').filterTo(ArrayList()) { it.isNotEmpty() }

    /**
     * Each call parses the stored string afresh into a new list the caller may change; empty
     * pieces are dropped, so "a,,b" gives [a, b].
     */
    fun getBlockedPackages(): ArrayList<String> = getAllBlockedPackages()
}
