/*
 * Turns an incoming push broadcast into a system notification that opens Home when tapped. If the
 * intent carries a message extra, the title and message come from its extras, and the shared
 * dataHelper flags fromnotif, order and notif are set from its type extra. Without that extra,
 * fixed default text is shown. On Android O and later it makes sure channel "1" exists before
 * building. Every notification is posted with the same id.
 */
package net.taltavo.phoenix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Data.dataHelper;

public class PushReceiver extends BroadcastReceiver {
    private NotificationManager notifManager;
    private String notificationPanel = "1";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Default text used when the broadcast has no message extra.
        String title = "123";
        String message = "Test notification";

        // A non-null message extra is the only trigger for reading the extras and setting the
        // flags; title can still come back null if that extra is absent.
        if (intent.getStringExtra("message") != null) {
            title = intent.getStringExtra("title");
            message = intent.getStringExtra("message");
            try {
                dataHelper.fromnotif = true;
            } catch (Exception e) {
                dataHelper.fromnotif = false;
            }

            // A missing type extra makes equals throw NullPointerException, and the catch then
            // sets notif true and order false.
            try {
                if (intent.getStringExtra("type").equals("order")) {
                    dataHelper.order = true;
                    dataHelper.notif = false;
                } else {
                    dataHelper.order = false;
                    dataHelper.notif = true;
                }
            } catch (Exception e) {
                dataHelper.order = false;
                dataHelper.notif = true;
            }

            // Runs after the block above and sets the same two flags, so its result is the one
            // kept: "regular" gives notif true and order false, and any other or missing type
            // gives order true.
            try {
                if (intent.getStringExtra("type").equals("regular")) {
                    dataHelper.notif = true;
                    dataHelper.order = false;
                } else {
                    dataHelper.notif = false;
                    dataHelper.order = true;
                }
            } catch (Exception e) {
                dataHelper.notif = false;
                dataHelper.order = true;
            }
        }


        // The manager is looked up only on the first call and kept in the field for later calls on
        // this instance.
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder = null;
        Intent intent2;

        // From Android O a notification must name a channel. Channel "1" is created with high
        // importance only when it does not exist yet, and the system keeps an existing channel's
        // first importance and vibration settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notifManager.getNotificationChannel(notificationPanel);
            if (channel == null) {
                channel = new NotificationChannel(notificationPanel, "Title", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate
                // 200, wait 300, and so on.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(context, notificationPanel);
            if (dataHelper.fromnotif) {
                intent2 = new Intent(context, Home.class);
            } else {
                intent2 = new Intent(context, Home.class);
            }

            // If Home is already in the task, the activities above it are cleared and the existing
            // Home receives the intent instead of a new copy being started.
            intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 is used every time, so equal intents share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.logo);
                // setColor tints the small icon and header; this branch uses text_dark and the
                // pre-O branch uses text_light.
                builder.setColor(context.getResources().getColor(R.color.text_dark));
            } else {
                builder.setSmallIcon(R.drawable.logo);
            }

            builder.setContentTitle(title)
                    .setContentText(message)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // Before O the channel id is ignored, so setPriority HIGH below decides how
            // prominently the notification is shown.
            builder = new NotificationCompat.Builder(context, notificationPanel);
            if (dataHelper.fromnotif) {
                intent2 = new Intent(context, Home.class);
            } else {
                intent2 = new Intent(context, Home.class);
            }

            intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.logo);
                builder.setColor(context.getResources().getColor(R.color.text_light));
            } else {
                builder.setSmallIcon(R.drawable.logo);
            }

            builder.setContentTitle(title)
                    .setContentText(message)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Notification notification = builder.build();
        // The fixed id 0 means each new notification replaces the one still shown instead of
        // stacking beside it.
        notifManager.notify(0, notification);
    }
}
