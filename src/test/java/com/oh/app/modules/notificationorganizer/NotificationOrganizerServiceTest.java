/*
 * Exercises the notification organizer service directly. Each post is added to the shadow's active
 * list and then handed to onNotificationPosted, as the system would do. Organized notifications
 * are cancelled, stored through BlockedNotificationProvider off the main thread, and announced
 * with a toast. The test reads stored rows back by polling that provider.
 */
package com.oh.app.modules.notificationorganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.oh.app.modules.notificationorganizer.blocked.BlockedNotificationProvider;

import java.util.ArrayList;
import java.util.List;

import nc.renaelcrepus.tna.accessibility.NotificationOrganizerPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationOrganizerServiceTest {
    /**
     * Notifications from a package in this stored list stay active and are only announced to
     * content observers.
     */
    private static final String LISTED = "com.example.bank";

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationOrganizerService service;

    @Before
    public void startService() {
        // The monitor is one per process and reads the list when it starts, in whichever test that is.
        NotificationOrganizerPrefs.INSTANCE.getPrefs().putString("PREF_KEY_BLOCKED_PACKAGES", LISTED);
        // Gives the chat package a label, which the toast shows as "Chat".
        install("com.example.chat", "Chat");
        // The service is created but never bound by the system, so the tests call its callbacks
        // themselves.
        service = Robolectric.buildService(NotificationOrganizerService.class).create().get();
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Posts a notification to the service as the system does, and gives it. */
    private StatusBarNotification post(String packageName, int id, String title, String text) {
        Notification notification = new Notification.Builder(app, "default")
                .setContentTitle(title).setContentText(text).build();
        // The shadow keeps this in getActiveNotifications, so the service's cancel has something
        // to remove and activeCount can observe it.
        shadowOf(service).addActiveNotification(packageName, id, notification);
        StatusBarNotification[] active = service.getActiveNotifications();
        // Takes the last entry as the one just added.
        StatusBarNotification sbn = active[active.length - 1];
        service.onNotificationPosted(sbn);
        // Idling runs main-thread work such as the toast before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return sbn;
    }

    /** The stored rows as "package title text" by title, waiting up to 5 s for the storing threads. */
    private List<String> rows(int expected) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        // Queries again until at least the expected number of rows appear. rows(0) returns after a
        // single query, which reads the current state without waiting.
        for (int attempt = 0; attempt < 250; attempt++) {
            rows.clear();
            try (Cursor cursor = app.getContentResolver().query(BlockedNotificationProvider.Companion.contentUri(app),
                    new String[]{"package_name", "title", "text"}, null, null, "title")) {
                while (cursor.moveToNext()) {
                    rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
                }
            }
            if (rows.size() >= expected) {
                break;
            }
            Thread.sleep(20);
        }
        return rows;
    }

    private int activeCount() {
        return service.getActiveNotifications().length;
    }

    @Test
    public void aPostedNotificationIsCancelledStoredAndToasted() throws Exception {
        post("com.example.chat", 1, "Dinner", "At eight?");
        // Zero active means the service cancelled what it was given.
        assertEquals(0, activeCount());
        assertEquals(List.of("com.example.chat Dinner At eight?"), rows(1));
        // The toast names the app by its label, not by its package name.
        assertEquals("Organized a notification from Chat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void organizerRules() throws Exception {
        // Both observers add every URI they are notified with, so the list grows by one for each
        // announcement.
        List<Uri> announced = new ArrayList<>();
        app.getContentResolver().registerContentObserver(Uri.parse("content://" + app.getPackageName()
                + ".vital_notification_posted"), false, new Recorder(announced));
        app.getContentResolver().registerContentObserver(Uri.parse("content://" + app.getPackageName()
                + ".vital_notification_removed"), false, new Recorder(announced));

        // A listed package is only announced, when posted and when removed.
        StatusBarNotification listed = post(LISTED, 1, "Balance", "Low");
        service.onNotificationRemoved(listed);
        // Two changes, one for the post and one for the removal, while one notification remains
        // active.
        assertEquals(2, announced.size());
        assertEquals(1, activeCount());

        // Neither title nor text: left alone.
        post("com.example.chat", 2, null, null);
        // The blank notification stays active beside the listed one.
        assertEquals(2, activeCount());

        // A second post within 10 s is stored but shows no second toast.
        post("com.example.chat", 3, "One", "a");
        // Earlier posts in this test showed no toast, so a count of 1 means only the first of
        // these two did.
        post("com.example.chat", 4, "Two", "b");
        assertEquals(List.of("com.example.chat One a", "com.example.chat Two b"), rows(2));
        assertEquals(1, ShadowToast.shownToastCount());

        // With the organizer off nothing is organized.
        NotificationOrganizerPrefs.INSTANCE.getPrefs().putBoolean("PREF_KEY_IS_NOTIFICATION_ORGANIZER_ENABLE", false);
        post("com.example.chat", 5, "Three", "c");
        // Three stay active: the listed one, the blank one and this one. The stored rows are
        // unchanged.
        assertEquals(3, activeCount());
        assertEquals(2, rows(0).size());

        // A removed package's rows go.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        shadowOf(Looper.getMainLooper()).idle();
        // Only chat rows were stored, so removing that package empties the table.
        assertTrue(rows(0).isEmpty());
    }

    private static final class Recorder extends ContentObserver {
        private final List<Uri> changes;

        Recorder(List<Uri> changes) {
            // A null handler makes onChange run on the thread that sends the notification.
            super(null);
            this.changes = changes;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            changes.add(uri);
        }
    }
}
