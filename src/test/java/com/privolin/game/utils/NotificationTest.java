/*
 * Checks Notification's local reminders. pushMessage sets an alarm for each message and records it
 * in the "LocalNotificationSet" preferences, and each alarm shows its text once the shadow clock
 * reaches it. removeNotification or a ClearReceiver broadcast clears what is pending. Alarms fire
 * only as passTime or an idle moves the main looper's clock on.
 */
package com.privolin.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.privolin.game.utils.local_notification.ClearReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences that Notification fills, read here to tell how many messages have been
     * scheduled.
     */
    private final SharedPreferences set = context.getSharedPreferences("LocalNotificationSet", 0);
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() {
        // Alarms fire as the clock passes them.
        ShadowAlarmManager.setAutoSchedule(true);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification.init(context);
    }

    /** pushMessage schedules from a thread of its own. */
    private List<ScheduledAlarm> awaitScheduled(int count) throws InterruptedException {
        // Waits at most about 5 s for the preferences to hold count entries, then returns the
        // alarms as they stand, even if there are fewer.
        for (int i = 0; i < 500 && set.getAll().size() < count; i++) {
            Thread.sleep(10);
        }
        return alarms.getScheduledAlarms();
    }

    private List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        // Collects each shown notification's body text in the order the manager lists them.
        for (android.app.Notification n : shown.getAllNotifications()) {
            texts.add(n.extras.getString(android.app.Notification.EXTRA_TEXT));
        }
        return texts;
    }

    private void passTime(Duration duration) {
        // Moves the clock forward by the duration and runs each alarm that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void pushedMessagesShowWhenTheirAlarmsFireAndRemoveCancelsThem() throws Exception {
        // Current time cut to whole seconds, because the expected trigger times are built from it:
        // at 12 345 ms, now is 12 000 and the first trigger is 72 000.
        long now = ShadowSystem.currentTimeMillis() / 1000 * 1000;
        // The third argument 0 gives a one-off alarm with interval 0, and 1 gives a daily one, as
        // asserted below.
        Notification.pushMessage("Your troops are ready", 60, 0);
        Notification.pushMessage("Daily reward", 3600, 1);
        List<ScheduledAlarm> scheduled = awaitScheduled(2);

        assertEquals(2, scheduled.size());
        assertEquals(now + 60_000, scheduled.get(0).triggerAtTime);
        assertEquals(0, scheduled.get(0).interval);
        assertEquals(now + 3_600_000, scheduled.get(1).triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(1).interval);

        passTime(Duration.ofSeconds(59));
        assertEquals(List.of(), shownTexts());
        // 59 + 2 = 61 s is past the 60 s trigger but not the 3 600 s one.
        passTime(Duration.ofSeconds(2));
        assertEquals(List.of("Your troops are ready"), shownTexts());
        // Now 3 661 s have passed, so the daily message's trigger has been reached too.
        passTime(Duration.ofHours(1));
        assertEquals(List.of("Your troops are ready", "Daily reward"), shownTexts());
        // Only the daily one waits, for the next day.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The daily alarm is set again for its first trigger plus one day.
        assertEquals(now + 3_600_000 + AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).triggerAtTime);

        // Cancels the waiting alarm, takes the shown notifications down and empties the
        // preferences, as the three checks after it show.
        Notification.removeNotification();

        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(List.of(), shownTexts());
        assertTrue(set.getAll().isEmpty());
    }

    @Test
    public void clearReceiverWipesTheSet() throws Exception {
        Notification.pushMessage("Harvest done", 600, 2);
        awaitScheduled(1);

        // An explicit broadcast to ClearReceiver; idling the main looper runs its onReceive before
        // the check.
        context.sendBroadcast(new Intent(context, ClearReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(set.getAll().isEmpty());
    }
}
