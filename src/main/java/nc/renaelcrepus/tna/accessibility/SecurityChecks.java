/*
 * Reads stored security results from one preference file, opened anew on each call. isEnabled
 * defaults to true, while the three result checks default to false until a result is stored.
 */
package nc.renaelcrepus.tna.accessibility;

/** The stored results of the security checks: never scanned and never turned on until stored. */
public final class SecurityChecks {
    private static final String PREF_FILE_NAME = "security_checks";

    private SecurityChecks() {
    }

    public static boolean isEnabled() {
        return PreferenceFile.Companion.get(PREF_FILE_NAME).getBoolean("PREF_KEY_IS_ENABLED", true);
    }

    public static boolean isVirusFree() {
        return PreferenceFile.Companion.get(PREF_FILE_NAME).getBoolean("PREF_KEY_IS_VIRUS_FREE", false);
    }

    public static boolean isAppLockOn() {
        return PreferenceFile.Companion.get(PREF_FILE_NAME).getBoolean("PREF_KEY_IS_APP_LOCK_ON", false);
    }

    public static boolean isWifiSecure() {
        return PreferenceFile.Companion.get(PREF_FILE_NAME).getBoolean("PREF_KEY_IS_WIFI_SECURE", false);
    }
}
