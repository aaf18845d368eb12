/*
 * Drives the app without a device and reports what it shows. It prints the six module slots and
 * their badges, saves a PNG of the home screen, then does the same for the lock screen that
 * screen-off opens. Activities are built from the component names in the intents the app produces,
 * so the run follows the manifest and the app's own choices.
 */
package com.oh.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host, and does the host's part: Android creates the app, keeps
 * the clock, reports the battery, starts the launcher's activity and turns the screen off. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void start() throws Exception {
        // Copies wall-clock time into the simulated clock, so code that reads SystemClock sees the
        // present day instead of Robolectric's starting time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // A sticky broadcast stays available, so code that reads the battery later still sees 80
        // of 100 and charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        Activity home = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Home screen:");
        // Slot numbers 1 to 6 build the title_N_label and red_badge_N_label ids, so the layout
        // must hold all six pairs.
        for (int slot = 1; slot <= 6; slot++) {
            TextView title = home.findViewById(id(app, "title_" + slot + "_label"));
            TextView badge = home.findViewById(id(app, "red_badge_" + slot + "_label"));
            // A badge is printed in brackets only while it is visible, for example "slot 1: Phone
            // Boost [Memory high]".
            System.out.println("  slot " + slot + ": " + title.getText()
                    + (badge.getVisibility() == View.VISIBLE ? " [" + badge.getText() + "]" : ""));
        }
        save(home, "target/home.png");

        // The broadcast reaches the app's receiver only when the main looper is idled. The lock
        // screen it starts then shows up as the next started activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Activity lock = start(shadowOf(app).getNextStartedActivity());
        System.out.println("Screen off, smart lock screen:");
        System.out.println("  level: " + ((TextView) lock.findViewById(id(app, "battery_level_label"))).getText());
        System.out.println("  " + ((TextView) lock.findViewById(id(app, "desc_label_1"))).getText() + ", "
                + ((TextView) lock.findViewById(id(app, "desc_label_2"))).getText());
        ViewGroup news = lock.findViewById(id(app, "news_container_view"));
        // The news view counts as shown when its container holds any child.
        System.out.println("  news view: " + (news.getChildCount() > 0 ? "shown" : "none"));
        save(lock, "target/lock-screen.png");
    }

    /** Starts the activity that an intent names, as Android does. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. Its class is loaded and checked to be an
        // Activity before it is built.
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so views are attached and laid
        // out as they would be on screen.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static int id(Context app, String name) {
        // Answers 0 for a name that is not among the app's ids, and 0 matches no view.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Saves what the activity's window shows as a PNG. */
    private static void save(Activity activity, String path) throws IOException {
        // Idling first lets pending layout and posted UI work finish before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + path);
    }
}
