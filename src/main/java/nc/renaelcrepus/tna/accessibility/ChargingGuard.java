/*
 * Reports a stored flag from the charging_guard file, false until one is stored.
 */
package nc.renaelcrepus.tna.accessibility;

public final class ChargingGuard {
    private ChargingGuard() {
    }

    public static boolean isSafe() {
        return PreferenceFile.Companion.get("charging_guard").getBoolean("PREF_KEY_IS_SAFE", false);
    }
}
