/*
 * Shows a notification when a scheduled full-moon alarm fires, and schedules that alarm. schedule
 * registers the channel the notification posts to, then walks the FullMoonDates entries in list
 * order and arms one RTC wake-up alarm at the first entry later than now. When the alarm fires,
 * onReceive posts a notification whose tap opens CameraActivity. Both methods must use the same
 * channel id so the notification lands in the created channel on Android 8 and later.
 */
package com.aldevik.scouterpowerglasses;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FullMoonAlarm extends BroadcastReceiver{
    //Ban trang
    @Override
    public void onReceive(Context context, Intent intent) {

        //notification

        // opens the camera screen when the notification is tapped
        Intent cameraIntent = new Intent(context, CameraActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across deliveries,
        // updating it instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, cameraIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "full_moon_id")
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(context.getString(R.string.full_moon_title))
                .setContentText(context.getString(R.string.full_moon_content))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.full_moon_content)))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);

        // Fixed id 1 makes each new full-moon notification replace the previous one if it is still
        // shown.
        NotificationManagerCompat.from(context).notify(1, notification.build());
    }

    /**
     * Creates the notification channel and sets the alarm at the first FullMoonDates entry after
     * now; after the last entry no alarm is set.
     */
    public static void schedule(Context context, long now) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "full_moon_id", context.getString(R.string.full_moon_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Entries are read as day, two-digit month, four-digit year and 24-hour hour in the
        // default time zone, with minutes and seconds zero.
        SimpleDateFormat format = new SimpleDateFormat("d/MM/yyyy HH", Locale.US);
        for (String date : FullMoonDates.dates) {
            Date fullMoon = format.parse(date, new ParsePosition(0));
            if (fullMoon.getTime() > now) {
                // The same request code and intent on every call mean that setting the alarm again
                // replaces any pending one, so at most one full-moon alarm is armed.
                PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, FullMoonAlarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, fullMoon.getTime(), alarm);
                return;
            }
        }
    }
}
