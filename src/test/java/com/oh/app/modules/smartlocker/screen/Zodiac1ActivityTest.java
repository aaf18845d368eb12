/*
 * Covers the charging lock screen the way the app opens it. A screen-off broadcast makes the app
 * start Zodiac1Activity as a new task, and the test builds the activity from the captured intent.
 * Battery state comes from sticky broadcasts, and touches go straight to the root slide layout.
 * Every screen built is torn down after its test, so none carries over.
 */
package com.oh.app.modules.smartlocker.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.CpuAdView;
import com.oh.app.R;
import com.oh.app.modules.smartlocker.view.SlideUnlockLayout;

import java.util.ArrayList;
import java.util.List;

import nc.renaelcrepus.tna.accessibility.PreferenceFile;
import nc.renaelcrepus.tna.moc.BatteryStateManager;
import nc.renaelcrepus.tna.moc.ProviderCaller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Zodiac1ActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every lock screen built by screenOff, kept so that destroyScreens can end each one.
     */
    private final List<ActivityController<Zodiac1Activity>> opened = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (ActivityController<Zodiac1Activity> controller : opened) {
            // Walks each screen through the remaining lifecycle in order.
            controller.pause().stop().destroy();
        }
    }

    private void battery(int level, int status) {
        // Sticky, so the value is read when the screen starts and also received while it is open.
        // Idling delivers it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the screen off and gives the lock screen that the app opened, or null. */
    private Zodiac1Activity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Null means the app opened nothing, as happens when the lock switch is off.
        if (intent == null) {
            return null;
        }
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<Zodiac1Activity> controller = Robolectric.buildActivity(Zodiac1Activity.class, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    private static String text(Zodiac1Activity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x) {
        // y is fixed at 200, and only x matters for the slide.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void screenOffOpensTheLockScreenWithBatteryAndNewsWhileTheLockIsOn() {
        battery(42, BatteryManager.BATTERY_STATUS_CHARGING);
        Zodiac1Activity lock = screenOff();
        assertEquals("42%", text(lock, R.id.battery_level_label));
        assertEquals("Charging", text(lock, R.id.desc_label_1));
        FrameLayout news = lock.findViewById(R.id.news_container_view);
        // While charging, the news container holds the news view as its first child.
        assertTrue(news.getChildAt(0) instanceof CpuAdView);

        // The open screen follows later broadcasts without being restarted.
        battery(41, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("41%", text(lock, R.id.battery_level_label));
        assertEquals("Not charging", text(lock, R.id.desc_label_1));

        PreferenceFile.Companion.get("screen_lock").putBoolean("MMKV_KEY_IS_CHARGING_LOCK_OPENED", false);
        // With the lock switch off, screen-off starts nothing.
        assertNull(screenOff());
    }

    @Test
    public void aLongRightSlideUnlocksAndAShortOneSpringsBack() {
        Zodiac1Activity lock = screenOff();
        SlideUnlockLayout root = lock.findViewById(R.id.root_view);
        touch(root, MotionEvent.ACTION_DOWN, 10);
        touch(root, MotionEvent.ACTION_MOVE, 40);
        // A 30 px drag to the right scrolls the layout to -30, so its content follows the finger.
        assertEquals(-30, root.getScrollX());
        touch(root, MotionEvent.ACTION_UP, 40);
        // Released short of the limit, the layout springs back to 0 and the screen stays open.
        assertEquals(0, root.getScrollX());
        assertFalse(lock.isFinishing());

        touch(root, MotionEvent.ACTION_DOWN, 10);
        // A drag of half the width is enough, so the unlock limit lies above 30 px and at most
        // half the width.
        touch(root, MotionEvent.ACTION_MOVE, 10 + root.getWidth() / 2f);
        touch(root, MotionEvent.ACTION_UP, 10 + root.getWidth() / 2f);
        assertTrue(root.unlocking);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theMenuCloseItemTurnsTheLockOffAndLeaves() {
        Zodiac1Activity lock = screenOff();
        // The menu icon opens menuWindow, and its close item is then clicked inside that window's
        // content view.
        lock.findViewById(R.id.news_screen_menu).performClick();
        assertTrue(lock.getMenuWindow().isShowing());
        lock.getMenuWindow().getContentView().findViewById(R.id.close_screen_lock_view).performClick();
        assertFalse(lock.getMenuWindow().isShowing());
        assertTrue(lock.isFinishing());
        // The read defaults to true, so false proves the close item wrote the value.
        assertFalse(PreferenceFile.Companion.get("screen_lock").getBoolean("MMKV_KEY_IS_CHARGING_LOCK_OPENED", true));
    }

    @Test
    public void theProvidersBinderReportsCharging() throws Exception {
        // The authority is the package name followed by .batterystate.
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".batterystate/");
        Bundle result = ProviderCaller.call(uri, "METHOD_GET_BATTERY_STATE_MANAGER", null, null);
        BatteryStateManager manager = BatteryStateManager.Stub.asInterface(result.getBinder("EXTRA_KEY_BINDER"));
        // The binder is fetched once, before the battery changes. Each isCharging call reads the
        // current state through that same binder.
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(manager.isCharging());
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(manager.isCharging());

        // An unknown authority makes the resolver throw, and ProviderCaller turns that into null.
        assertNull(ProviderCaller.call(Uri.parse("content://missing.provider/"), "METHOD_GET_BATTERY_STATE_MANAGER",
                null, null));
    }
}
