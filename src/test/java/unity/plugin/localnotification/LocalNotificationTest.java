/*
 * Drives the plug-in's scheduling path under Robolectric and checks what Android ends up holding:
 * the alarm handed to AlarmManager, the notification posted when that alarm fires, the enabled
 * state of the boot receiver, and the alarm re-armed after a boot broadcast. setUp gives each test
 * a freshly started activity and the shadow of its alarm manager. schedule() is the shared entry
 * point: it feeds the plug-in its context and data, asks for the repeating alarm and returns it.
 * Tests then inspect shadows, or fire the alarm or send a broadcast, idling the main looper before
 * reading results.
 */
package unity.plugin.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * Two messages are supplied, and the fired-notification test only requires its text to be one
     * of them, so which message is picked stays open.
     */
    private static final String[] MESSAGES = {"Come back", "Your reward waits"};

    private Activity activity;
    /**
     * Kept so tests can list, peek at and fire alarms set through the ordinary AlarmManager calls.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is usable as the
        // plug-in's context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The context is set before SaveData and scheduling. The arguments are the class opened on
     * tap, the title, a message count equal to the array length, the icon name, the "HH:mm" time,
     * and 86400 (the seconds in one day).
     */
    private ShadowAlarmManager.ScheduledAlarm schedule(String time) {
        MainActivity plugin = MainActivity.instance();
        plugin.SetContext(activity);
        plugin.SaveData(Activity.class.getName(), "Daily", MESSAGES.length, MESSAGES, "icon", time, 86400);
        plugin.ScheduleRepeatNotification();
        // Exactly one alarm must exist, so a scheduling call that left a duplicate fails here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.peekNextScheduledAlarm();
    }

    /**
     * The trigger must fall in (now − 1 s, now + one day], with one second of slack for clock
     * movement, and must match hour and minute in the default time zone. For example, at 10:00 a
     * "23:59" alarm lands 13 h 59 min ahead.
     */
    private static void assertNextTime(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now - 1000 && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, cal.get(Calendar.MINUTE));
    }

    @Test
    public void scheduleSetsDailyAlarmAndEnablesReboot() {
        ShadowAlarmManager.ScheduledAlarm alarm = schedule("23:59");

        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertNextTime(alarm, 23, 59);
        assertEquals(LocalNotificationReciever.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The request code has to equal IDNotification, so that later cancels and re-arms address
        // the same PendingIntent.
        assertEquals(MainActivity.IDNotification, shadowOf(alarm.operation).getRequestCode());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                activity.getPackageManager().getComponentEnabledSetting(
                        new ComponentName(activity, LocalNotificationReboot.class)));
    }

    @Test
    public void timePassedTodayMovesToTomorrow() {
        // Midnight has already passed for any run after 00:00, so the alarm must move to the next
        // day. For example, at 15:00 the trigger is nine hours ahead.
        ShadowAlarmManager.ScheduledAlarm alarm = schedule("00:00");

        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertNextTime(alarm, 0, 0);
    }

    @Test
    public void firedAlarmPostsNotification() {
        // fireAlarm sends the alarm's PendingIntent broadcast. Idling the looper lets the receiver
        // run before the notification is looked up by IDNotification.
        alarms.fireAlarm(schedule("23:59"));
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf((NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MainActivity.IDNotification);
        assertNotNull(notification);
        assertEquals("Daily", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Arrays.asList(MESSAGES).contains(notification.extras.getString(Notification.EXTRA_TEXT)));
        // The name "icon" given to SaveData must resolve to this drawable id.
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // Tapping opens the class name passed as SaveData's first argument.
        assertEquals(Activity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelRemovesAlarmAndDisablesReboot() {
        schedule("23:59");
        MainActivity.instance().CancelScheduleNotification();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                activity.getPackageManager().getComponentEnabledSetting(
                        new ComponentName(activity, LocalNotificationReboot.class)));
    }

    @Test
    public void bootCompletedRearmsAlarm() {
        // A restart clears the alarm but keeps the reboot receiver enabled.
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(schedule("23:59").operation);
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        // The re-armed alarm keeps the daily interval and targets the same receiver as the first
        // one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(LocalNotificationReciever.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
