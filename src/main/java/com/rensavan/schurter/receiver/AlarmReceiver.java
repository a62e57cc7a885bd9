/*
 * Posts a reminder notification that opens SplashActivity when tapped, and onReceive posts it with
 * fixed texts for any broadcast it receives. showNotification picks its path by platform level.
 * Below Android O it builds through NotificationCompat with the given icon. From O on it first
 * creates a channel, which those versions require before a notification can be posted.
 */
package com.rensavan.schurter.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.rensavan.schurter.R;
import com.rensavan.schurter.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }

    /**
     * Both branches post with id 0, so a new reminder replaces any earlier one still showing
     * instead of stacking beside it.
     */
    public static void showNotification(Context context, int icon_id, String tickerText, String title, String content) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SplashActivity.class);
        // Request code 1 with FLAG_CANCEL_CURRENT cancels an existing pending intent for the same
        // code and target before this one is made.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context,
                        1,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n;
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // On older versions icon_id serves as the small icon and, decoded to a bitmap, as the
            // large icon, and the ticker text is shown; auto-cancel removes the notification once
            // tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            icon_id))
                    .setSmallIcon(icon_id)
                    .setTicker(tickerText)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentIntent(PendingIntent.getActivity(context, 1, new Intent(context, SplashActivity.class),  PendingIntent.FLAG_CANCEL_CURRENT));

            n = builder.build();
            manager.notify(0, n);
        }else{
            // The content string doubles as the channel name users see in system settings. This
            // path ignores tickerText and icon_id and takes its small icon from
            // R.mipmap.ic_launcher2.
            String CHANNEL_ID = "schurter_alarm";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    content,
                    NotificationManager.IMPORTANCE_LOW);
            //indicates whether lights should be used by Notifications posted to this channel
            channel.enableLights(true);
            //indicates whether vibration should be used by Notifications posted to this channel
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
            manager.notify(0, new Notification.Builder(context, CHANNEL_ID)
                    .setCategory("msg")
                    .setSmallIcon(R.mipmap.ic_launcher2)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build());
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The texts are fixed here, so every broadcast shows the same notification whatever extras
        // the intent carries.
        showNotification(context,R.drawable.ic_launcher,
                "亲，注意力训练时间到了。。。",
                "注意力训练",
                "亲，注意力训练时间到了,开始训练吧...");

    }
}
