/*
 * Re-arms the repeating notification alarm when this receiver gets a broadcast, without checking
 * the intent's action. It reads the time and interval that MainActivity.SaveData stored in default
 * shared preferences. It rebuilds the same broadcast PendingIntent that MainActivity uses, so the
 * alarm replaces any earlier one instead of adding a second.
 */
package unity.plugin.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class LocalNotificationReboot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleRepeatNotification(context);
    }

    private void scheduleRepeatNotification(Context context)
    {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is "HH:MM", so the default "20:00" splits into ["20","00"]; seconds and
        // milliseconds keep the current time's values.
        String lst[] = shared.getString("formatOffHour", "20:00").split(":");
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lst[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(lst[1]));
        // Example: at 21:30 a 20:00 target is already past, so it moves to 20:00 tomorrow.
        if (cal.compareTo(Calendar.getInstance()) < 0)
            cal.add(Calendar.DAY_OF_MONTH, 1);

        Intent intent = new Intent(context, LocalNotificationReciever.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, MainActivity.IDNotification,intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Seconds become milliseconds in int arithmetic, which stays exact only up to 2147483
        // seconds.
        int interval=shared.getInt("delayintervalsecond", 60);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP ,cal.getTimeInMillis(), interval *1000, pendingIntent);
    }
}
