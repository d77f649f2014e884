/*
 * Gives the plugin one shared instance that holds the Context every method uses, so SetContext has
 * to run before any other call. SaveData writes the settings that the receivers later read.
 * ScheduleRepeatNotification turns them into a repeating RTC_WAKEUP alarm aimed at
 * LocalNotificationReciever and enables LocalNotificationReboot. CancelScheduleNotification
 * removes that alarm and disables the reboot receiver again.
 */
package unity.plugin.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class MainActivity{

    /**
     * Serves as the request code of both PendingIntents and as the notification id; the receivers
     * read this field, so all of them change together.
     */
    public static int IDNotification=69;

    private static MainActivity instance;

    public Context myContext;

    /**
     * Every construction overwrites the shared instance, so instance() afterwards returns the
     * newest object.
     */
    public MainActivity() {
        instance = this;
    }

    public static MainActivity instance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    public void SetContext(Context _context)
    {
        myContext=_context;
    }

    public void ScheduleRepeatNotification()
    {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(myContext);
        String lst[] = shared.getString("formatOffHour", "20:00").split(":");
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lst[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(lst[1]));

        // Example: with "08:15" stored and the time now 09:00, the first alarm goes off at 08:15
        // tomorrow; at 07:00 it would go off at 08:15 today.
        if (cal.compareTo(Calendar.getInstance()) < 0)
            cal.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = new Intent(myContext, LocalNotificationReciever.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                myContext, IDNotification,intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)myContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm is matched by the intent's target class and request code, so this removes one
        // set earlier here or by LocalNotificationReboot.
        alarmManager.cancel(pendingIntent);

        int IntervalTime=shared.getInt("delayintervalsecond", 60);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP ,cal.getTimeInMillis(), IntervalTime *1000, pendingIntent);

        // Alarms set through AlarmManager are cleared when the device restarts, so the reboot
        // receiver is enabled to set the alarm again.
        RunLocalNotificationOnReboot();
    }


    public void CancelScheduleNotification()
    {
        AlarmManager am = (AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(myContext, LocalNotificationReciever.class);
        // Builds an intent equal to the one used when scheduling, so cancel finds the same alarm.
        PendingIntent sender = PendingIntent.getBroadcast(myContext, IDNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (am != null) {
            am.cancel(sender);
        }
        // Switches the reboot receiver off again so a restart does not re-arm the cancelled alarm.
        myContext.getPackageManager().setComponentEnabledSetting(new ComponentName(myContext, LocalNotificationReboot.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    void RunLocalNotificationOnReboot() {
        ComponentName receiver = new ComponentName(myContext, LocalNotificationReboot.class);
        PackageManager pm = myContext.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * _lstContent must hold at least _countContent entries. Entries saved earlier at higher
     * indexes stay in storage, but the receiver reads only up to the new count. commit writes the
     * changes before it returns.
     */
    void SaveData(String _activityLink,String _title,int _countContent,String[] _lstContent,String _iconNotifi, String formatOffHour, int DelayIntervalSecond)
    {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(myContext);
        SharedPreferences.Editor editor = shared.edit();

        editor.putString("activitylink",_activityLink);
        editor.putString("title",_title);
        editor.putInt("countContent",_countContent);
        for(int i=0;i<_countContent;i++) editor.putString("lstContent"+i,_lstContent[i]);
        editor.putString("iconNotifi",_iconNotifi);
        editor.putString("formatOffHour",formatOffHour);
        editor.putInt("delayintervalsecond",DelayIntervalSecond);
        editor.commit();
    }
}
