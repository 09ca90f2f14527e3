/*
 * Robolectric tests that post notifications through JPushNotification on the test Application and
 * read back what the shadow NotificationManager holds. They cover the title fallback, the
 * defaults, sound files copied from assets into the external cache, the silence window kept in
 * shared preferences, the tap intent, and cancelling. Each test works on the same Application, so
 * the ids it reuses replace earlier posts.
 */
package com.open.apicloud.jpush;

import static android.app.Notification.DEFAULT_ALL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.uzmap.pkg.EntranceActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class JPushNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final JPushNotification push = JPushNotification.instance(app);

    /**
     * Gives the notification last posted under this id, or null once it has been cancelled.
     */
    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void postsWithAppNameAndDefaults() {
        assertEquals(7, push.notify(app, 7, "t", "x"));
        Notification n = posted(7);
        assertEquals("t", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("x", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Push Demo", n.tickerText);
        assertEquals(DEFAULT_ALL, n.defaults);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // An empty title falls back to the app name, the same text used as ticker.
        push.notify(app, 8, "", "x");
        assertEquals("Push Demo", posted(8).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void playsSoundCopiedOnceFromAssets() throws Exception {
        push.notify(app, 7, "t", "x", "p", "widget://res/ding.mp3");
        File cached = new File(app.getExternalCacheDir(), "widget/res/ding.mp3");
        Notification n = posted(7);
        assertEquals(Uri.parse("file://" + cached), n.sound);
        assertArrayEquals(new long[]{500, 500}, n.vibrate);
        // A custom sound turns defaults off and sets a fixed vibrate pattern instead.
        assertEquals(0, n.defaults);
        assertEquals("ding", Files.readString(cached.toPath()));
        // Overwriting the cached copy and posting again shows that an existing file is not copied
        // a second time.
        Files.writeString(cached.toPath(), "kept");
        push.notify(app, 8, "t", "x", "p", "widget://res/ding.mp3");
        assertEquals("kept", Files.readString(cached.toPath()));
    }

    @Test
    public void missingSoundAssetGivesNoSoundNorDefaults() {
        // With no such asset there is no sound, no vibration and still no defaults.
        push.notify(app, 7, "t", "x", "p", "widget://res/none.mp3");
        Notification n = posted(7);
        assertNull(n.sound);
        assertNull(n.vibrate);
        assertEquals(0, n.defaults);
    }

    /**
     * Offsets are minutes from now. Adding 1440 keeps negative offsets positive before the modulo:
     * at 00:30, now is 1470, so a start of -60 gives 1410 (23:30) and an end of 60 gives 90
     * (01:30). commit() writes at once, so the keys are in place before notify reads them.
     */
    private int silenceFromNow(int start, int end) {
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 1440;
        start = (now + start) % 1440;
        end = (now + end) % 1440;
        app.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putInt("silenceStartHour", start / 60).putInt("silenceStartMinute", start % 60)
                .putInt("silenceEndHour", end / 60).putInt("silenceEndMinute", end % 60).commit();
        push.notify(app, 7, "t", "x", null, null);
        return posted(7).defaults;
    }

    @Test
    public void silenceTimeLeavesOutDefaults() {
        // The window from an hour ago to an hour ahead contains now, so defaults are left out.
        assertEquals(0, silenceFromNow(-60, 60));
        assertEquals(DEFAULT_ALL, silenceFromNow(60, 120));
        // The start comes after the end, so the window wraps past midnight and covers now.
        assertEquals(0, silenceFromNow(120, 60)); // over midnight
    }

    @Test
    public void tapOpensEntranceActivityWithParam() {
        push.notify(app, 7, "t", "x", "p", null);
        ShadowPendingIntent pi = shadowOf(posted(7).contentIntent);
        assertTrue(pi.isActivityIntent());
        assertEquals(7, pi.getRequestCode());
        assertEquals(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT, pi.getFlags());
        Intent i = pi.getSavedIntent();
        assertEquals(EntranceActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, i.getAction());
        assertTrue(i.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags());
        assertEquals("p", i.getStringExtra("appParam"));
        assertEquals("q", shadowOf(push.makeIntent(app, "q", 7)).getSavedIntent().getStringExtra("appParam"));
        // With an empty param, no appParam extra is added.
        assertFalse(shadowOf(push.makeIntent(app, "", 3)).getSavedIntent().hasExtra("appParam"));
    }

    @Test
    public void cancelsOneOrAll() {
        push.notify(app, 1, "a", "b");
        push.notify(app, 2, "a", "b");
        push.cancelNotify(app, 1);
        assertNull(posted(1));
        assertNotNull(posted(2));
        // An id of -1 cancels every notification.
        push.cancelNotify(app, -1);
        assertNull(posted(2));
    }
}
