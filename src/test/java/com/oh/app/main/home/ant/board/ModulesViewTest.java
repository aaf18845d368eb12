/*
 * Checks the home screen's six-tile module grid through the real launcher activity. It covers
 * which titles appear and in what order, which tile opens which module, and when each badge shows.
 * After changing one stored value or the battery broadcast, each step calls updateModules directly
 * instead of relaunching, so the refresh path is what gets tested. The steps build on each other,
 * so their order matters.
 */
package com.oh.app.main.home.ant.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.oh.app.R;
import com.oh.app.modules.ModuleStandInActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nc.renaelcrepus.tna.accessibility.AppBootstrap;
import nc.renaelcrepus.tna.accessibility.PreferenceFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModulesViewTest {
    /**
     * Index i holds the ids for slot i+1, matching the 1-based slot numbers that badge takes.
     */
    private static final int[] TITLES = {R.id.title_1_label, R.id.title_2_label, R.id.title_3_label,
            R.id.title_4_label, R.id.title_5_label, R.id.title_6_label};
    private static final int[] BADGES = {R.id.red_badge_1_label, R.id.red_badge_2_label, R.id.red_badge_3_label,
            R.id.red_badge_4_label, R.id.red_badge_5_label, R.id.red_badge_6_label};

    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the launcher starts. */
    private Activity launchHome() throws Exception {
        // Relaunching re-reads the installed packages. That is how the first test sees the grid
        // change after a package is installed.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> home =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(home, intent).setup().get();
    }

    private static List<String> titles(Activity home) {
        List<String> titles = new ArrayList<>();
        for (int id : TITLES) {
            titles.add(((TextView) home.findViewById(id)).getText().toString());
        }
        return titles;
    }

    /** The badge text that a slot shows, or null where its badge is hidden. */
    private static String badge(Activity home, int slot) {
        TextView badge = home.findViewById(BADGES[slot - 1]);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static void refresh(Activity home) {
        ((ModulesView) home.findViewById(R.id.modules_view)).updateModules();
    }

    @Test
    public void launcherShowsTheGridAndATileOpensItsModule() throws Exception {
        Activity home = launchHome();
        // With no extra package installed, five modules fill slots 1 to 5 and slot 6 has empty
        // text.
        assertEquals(Arrays.asList("Phone Boost", "Wi-Fi Security", "Security", "CPU Cooler", "Battery Saver", ""),
                titles(home));
        // The empty sixth tile gets no click listener, so tapping it opens nothing.
        assertFalse(home.findViewById(R.id.module_6_container).hasOnClickListeners());

        // Installing the package named here puts its clean module first. The others shift one slot
        // right, and slot 6 is filled.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        home = launchHome();
        assertEquals(Arrays.asList("WeChat Clean", "Phone Boost", "Wi-Fi Security", "Security", "CPU Cooler",
                "Battery Saver"), titles(home));

        // Slot 3 now holds the third entry of the shifted list. Clicking it starts
        // ModuleStandInActivity with that title in EXTRA_TITLE.
        home.findViewById(R.id.module_3_container).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ModuleStandInActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Wi-Fi Security", opened.getStringExtra(ModuleStandInActivity.EXTRA_TITLE));
    }

    @Test
    public void badgesFollowTheStoredStateAndTheBattery() throws Exception {
        // Robolectric's clock, which DateUtils reads, starts in 1970: set it to today as a device's is.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity home = launchHome();
        PreferenceFile boost = PreferenceFile.Companion.get("opt_memory_boost");
        // With nothing stored, slot 1 shows its badge.
        assertEquals("Memory high", badge(home, 1));
        // A boost recorded in the current session hides the badge even though no boost time is
        // stored.
        boost.putInt("LAST_BOOST_SESSION_ID", AppBootstrap.getSessionId());
        refresh(home);
        assertNull(badge(home, 1));
        // From an earlier session, the time decides. Five minutes ago still hides the badge and
        // eleven minutes ago shows it again, so the limit lies between them.
        boost.putInt("LAST_BOOST_SESSION_ID", AppBootstrap.getSessionId() - 1);
        boost.putLong("LAST_BOOST_TIME", System.currentTimeMillis() - 5 * 60_000L);
        refresh(home);
        assertNull(badge(home, 1));
        boost.putLong("LAST_BOOST_TIME", System.currentTimeMillis() - 11 * 60_000L);
        refresh(home);
        assertEquals("Memory high", badge(home, 1));

        // Slot 2 shows its badge until a scan time from today is stored in the multi-process file.
        assertEquals("Not scanned today", badge(home, 2));
        PreferenceFile.Companion.getMultiProcess("opt_wifi_security")
                .putLong("MMKV_KEY_LAST_SCAN_TIME", System.currentTimeMillis());
        refresh(home);
        assertNull(badge(home, 2));

        // With nothing stored, slot 3 counts five issues.
        assertEquals("5 issues", badge(home, 3));
        PreferenceFile checks = PreferenceFile.Companion.get("security_checks");
        checks.putBoolean("PREF_KEY_IS_VIRUS_FREE", true);
        checks.putBoolean("PREF_KEY_IS_APP_LOCK_ON", true);
        PreferenceFile.Companion.get("screen_lock").putBoolean("MMKV_KEY_IS_CHARGING_LOCK_OPENED", false);
        // Together, the three writes above take the count from 5 to 4.
        refresh(home);
        assertEquals("4 issues", badge(home, 3));
        // Turning this switch off hides the badge even though issues remain.
        checks.putBoolean("PREF_KEY_IS_ENABLED", false);
        refresh(home);
        assertNull(badge(home, 3));

        // Level 15 of 100, with no status extra.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PreferenceFile batterySaver = PreferenceFile.Companion.get("PREF_FILE_NAME_BATTERY_SAVER");
        // A clean one minute ago keeps slot 5 hidden even at low battery. Three minutes ago shows
        // the badge, so the limit lies between one and three minutes.
        batterySaver.putLong("PREF_KEY_BATTERY_CLEAN_TIME", System.currentTimeMillis() - 60_000L);
        refresh(home);
        assertNull(badge(home, 5));
        batterySaver.putLong("PREF_KEY_BATTERY_CLEAN_TIME", System.currentTimeMillis() - 3 * 60_000L);
        refresh(home);
        assertEquals("Low battery", badge(home, 5));
        // At 50 of 100 the badge hides again despite the old clean, so it needs both a low level
        // and an old clean.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        refresh(home);
        assertNull(badge(home, 5));
    }
}
