/*
 * Posts one notification each time the alarm fires. It reads the title, the content strings, the
 * icon name and a target activity class name from default shared preferences, then picks one
 * content string at random. Every post uses MainActivity.IDNotification as its id, so a new
 * notification replaces the one still showing instead of stacking. Tapping it starts the stored
 * activity through a PendingIntent with the same request code and FLAG_UPDATE_CURRENT.
 */
package unity.plugin.localnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

public class LocalNotificationReciever extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        intent.setFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String Ititle=shared.getString("title", context.getApplicationInfo().name);
        // The array length comes from "countContent", and each entry "lstContent"+i falls back to
        // context.getApplicationInfo().name when it is missing.
        String Icontent[] = new String[shared.getInt("countContent",0)];
        for(int i=0;i<Icontent.length;i++) Icontent[i]=shared.getString("lstContent"+i, context.getApplicationInfo().name);
        String Iicon=shared.getString("iconNotifi","");
        String Iclass=shared.getString("activitylink","");

        Class myclass=null;
        try {
          // "activitylink" must hold a fully qualified class name; if the lookup fails, the
          // failure is only logged and myclass stays null.
          myclass = Class.forName(Iclass);
        }catch (Exception e) {
            Log.e("error:", e.getMessage());
        }

        if(myclass==null)
        {
            Log.e("error:","null class");
        }

        Intent myintent = new Intent(context,myclass);

        PendingIntent pendingNotificationIntent = PendingIntent.getActivity( context,
                MainActivity.IDNotification, myintent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        Random rnd=new Random();
        // nextInt(n) returns a value from 0 to n-1, so with three stored strings the index is 0, 1
        // or 2, each equally likely.
        int index=rnd.nextInt(Icontent.length);
        String contentget=Icontent[index];

        int iconid=0;
        try {
            // getIdentifier returns 0 when this package has no drawable with that name; the large
            // and small icons then both use id 0.
            iconid = context.getResources().getIdentifier(Iicon, "drawable", context.getPackageName());
        }catch (Exception e) {
            Log.e("error:", e.getMessage());
        }
        //do the long vibrate and set right icon
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconid);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(pendingNotificationIntent)
                .setLargeIcon(bitmap)
                .setSmallIcon(iconid)
                .setContentTitle(Ititle)
                .setContentText(contentget)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSound(soundUri)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setWhen(System.currentTimeMillis());

        notificationManager.notify(MainActivity.IDNotification, mNotifyBuilder.build());
    }

}
