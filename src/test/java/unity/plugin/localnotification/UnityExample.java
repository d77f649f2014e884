/*
 * Walks the calls a game makes, in the order the plug-in expects them: set the context, save the
 * data, schedule, and later cancel. In between, it does what Android would do by firing the alarm
 * and idling the main looper. It asserts nothing and prints the alarm time, the repeat interval,
 * the posted notification's title, text and icon, and the number of alarms left after cancelling.
 */
package unity.plugin.localnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game's part: the calls Unity makes on the plug-in, then the alarm firing as Android
 * does. Run with mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MainActivity plugin = MainActivity.instance();
        plugin.SetContext(activity);
        // Three messages with a matching count of 3, to fire daily at 19:30 local time.
        plugin.SaveData(Activity.class.getName(), "Daily reward", 3,
                new String[] {"Your chest is ready", "Come back and play", "New levels wait"},
                "icon", "19:30", 86400);
        plugin.ScheduleRepeatNotification();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // alarm.interval is printed in milliseconds, as AlarmManager stores it.
        System.out.println("Alarm set for " + new Date(alarm.triggerAtTime) + ", repeating every " + alarm.interval + " ms");

        alarms.fireAlarm(alarm);
        // The receiver runs on the main looper, so the notification is only there after idling.
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf((NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MainActivity.IDNotification);
        System.out.println("Notification shown: title \"" + notification.extras.getString(Notification.EXTRA_TITLE)
                + "\", text \"" + notification.extras.getString(Notification.EXTRA_TEXT) + "\", icon "
                + activity.getResources().getResourceName(notification.getSmallIcon().getResId()));

        plugin.CancelScheduleNotification();
        // The cancel test expects zero here.
        System.out.println("After cancel, alarms left: " + alarms.getScheduledAlarms().size());
    }
}
