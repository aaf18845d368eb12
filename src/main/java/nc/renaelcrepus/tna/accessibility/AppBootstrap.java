/*
 * Numbers app sessions. warmUp, guarded so it runs once per process, reads the last stored id,
 * adds one and writes it back. The static field then serves getSessionId. isProtected only reads a
 * stored flag from the same file.
 */
package nc.renaelcrepus.tna.accessibility;

/** The app's session: one per process, its id counted up in a preference file. */
public final class AppBootstrap {
    private static final String PREF_FILE_NAME = "app_bootstrap";
    private static final String PREF_KEY_SESSION_ID = "PREF_KEY_SESSION_ID";
    private static final String PREF_KEY_IS_PROTECTED = "PREF_KEY_IS_PROTECTED";

    /**
     * -1 marks a process not yet warmed up; stored ids start at 1, since the first read defaults
     * to 0.
     */
    private static int sessionId = -1;

    private AppBootstrap() {
    }

    public static synchronized void warmUp() {
        if (sessionId != -1) {
            return;
        }
        PreferenceFile prefs = PreferenceFile.Companion.get(PREF_FILE_NAME);
        sessionId = prefs.getInt(PREF_KEY_SESSION_ID, 0) + 1;
        prefs.putInt(PREF_KEY_SESSION_ID, sessionId);
    }

    public static synchronized boolean isWarmedUp() {
        return sessionId != -1;
    }

    public static synchronized int getSessionId() {
        return sessionId;
    }

    public static boolean isProtected() {
        return PreferenceFile.Companion.get(PREF_FILE_NAME).getBoolean(PREF_KEY_IS_PROTECTED, false);
    }
}
