/*
 * Schedules and cancels one daily repeating reminder alarm that sends a broadcast to
 * AlarmReceiver. The reminder clock time is resolved in GMT+8 to its next future occurrence, and
 * that wall-clock delay is then moved onto the elapsed-realtime base the alarm uses. Scheduling
 * and cancelling build the same broadcast intent with request code 0, so the cancel call matches
 * the pending intent that was set.
 */
package com.rensavan.schurter.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.rensavan.schurter.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmScheduler {

    private static AlarmScheduler instance;

    public static AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }

        return instance;
    }

    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * reminderTime needs at least two entries: hour of day at index 0 and minute at index 1.
     */
    public void scheduleDailyReminder(Context context, int[] reminderTime) {

        AppHelper.debugLog("remider:" + reminderTime[0] + ":" + reminderTime[1]);

        int hour = reminderTime[0];
        int minute = reminderTime[1];

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Captured before the wall-clock time so the delay computed below can be re-based onto
        // time since boot.
        long elapsedRealTimeOffset = SystemClock.elapsedRealtime();
        long currentTime = System.currentTimeMillis();
        //设置提醒时间的闹钟
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long calendarTime = calendar.getTimeInMillis();

        // Example: at 21:30 GMT+8 with reminder {21, 0}, today's 21:00 is already past, so the
        // trigger moves to tomorrow's 21:00, 23.5 hours ahead.
        if (currentTime > calendarTime) {
            //当前时间已过提醒时间，改为第二天同一时间触发
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendarTime = calendar.getTimeInMillis();
        }

        long deltaMillis = calendarTime - currentTime; //还需等待多长时间触发
        // ELAPSED_REALTIME_WAKEUP counts from boot, so the delay is added to the elapsed time read
        // earlier; the 23.5-hour example gives that reading plus 84,600,000 ms, after which the
        // alarm repeats every DAY_MILLIS and may wake the device.
        long srtTime = elapsedRealTimeOffset + deltaMillis; //得到闹钟触发的真实时间

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                srtTime, DAY_MILLIS, pending);
    }

    public void cancelReminder(Context context) {
        // Built the same way as in scheduleDailyReminder, so the resulting PendingIntent matches
        // the one scheduled there and cancel removes that alarm.
        Intent intent1 = new Intent(context, AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent1, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);
    }
}
