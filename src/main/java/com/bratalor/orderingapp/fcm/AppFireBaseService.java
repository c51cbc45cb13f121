/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification.
 * onMessageReceived logs the sender and any data or notification payload, then hands the data
 * payload's "message" entry to showNotification. showNotification builds a notification with that
 * text, the default sound, lights and a vibration pattern, which, when tapped, opens
 * NotificationActivity as the root of a new task.
 */
package com.bratalor.orderingapp.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.account.NotificationActivity;
import com.bratalor.orderingapp.util.AppLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class AppFireBaseService extends FirebaseMessagingService {

    /**
     * Id of the most recently posted notification, also used as its PendingIntent request code.
     */
    private int notificationId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLogger.debug("From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            AppLogger.debug("Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            AppLogger.debug("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Only the data payload's text is shown; the notification payload's body is only logged.
        // Map.get returns null when the data has no "message" key, and that null is passed on.
        showNotification(remoteMessage.getData().get("message"));
    }
    /**
     * Display the notification
     */

    private void showNotification(String message) {
        AppLogger.debug("" + message);
        // nextInt(8999) yields 0..8998, so ids fall in 1000..9998. Separate ids let several
        // notifications stay on screen, but two equal draws make the later one replace the
        // earlier.
        notificationId = new Random().nextInt(8999) + 1000;
        AppLogger.debug("NOTIFICATION_ID = " + notificationId);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration pattern is in milliseconds, alternating off and on: wait 100, buzz 500,
        // wait 500, buzz 500.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.notifiaction_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message)).setAutoCancel(true)
                .setContentText(message)

                .setSound(defaultSoundUri)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setVibrate(new long[]{100, 500, 500, 500});

        // The accent colour is applied only from Lollipop on; both branches set the same launcher
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        Intent intent = new Intent(this, NotificationActivity.class);
        // CLEAR_TASK together with NEW_TASK clears any existing task of the activity, so
        // NotificationActivity starts as its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The per-notification request code keeps each PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT updates only this notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


}
