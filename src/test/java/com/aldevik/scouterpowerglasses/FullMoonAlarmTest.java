/*
 * Checks the full-moon reminder from both ends. Scheduling from a given instant must set one alarm
 * at the next expected full-moon hour, aimed back at FullMoonAlarm, or set none past the last
 * known date, and must create the notification channel either way. Receiving the alarm must post
 * notification 1, whose tap opens CameraActivity. Robolectric's shadow alarm and notification
 * managers record what is set and posted, so the assertions read it back.
 */
package com.aldevik.scouterpowerglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FullMoonAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inputs and expected triggers both go through this one parse in the JVM's default zone, so a
     * zone change moves both sides alike.
     */
    private static long time(String date) throws Exception {
        return new SimpleDateFormat("d/MM/yyyy HH", Locale.US).parse(date).getTime();
    }

    @Test
    public void theAlarmIsSetAtTheNextFullMoonAndNoneAfterTheLast() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        FullMoonAlarm.schedule(app, time("9/12/2022 03"));
        assertNull(alarms.getNextScheduledAlarm());
        // The channel is checked after a call that set no alarm, so it must be created even then.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("full_moon_id"));

        FullMoonAlarm.schedule(app, time("10/03/2020 04"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time("8/04/2020 03"), alarm.getTriggerAtMs());
        // The alarm's PendingIntent must target the receiver class itself, which later runs
        // onReceive.
        assertEquals(FullMoonAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        FullMoonAlarm.schedule(app, time("1/01/2021 04"));
        assertEquals(time("29/01/2021 03"), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void theNotificationOpensTheCamera() {
        new FullMoonAlarm().onReceive(app, new Intent());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(app.getString(R.string.full_moon_title), shadowOf(notification).getContentTitle().toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
    }
}
