/*
 * Handles each incoming push message. It logs the sender and payloads, then posts a system
 * notification built from the data payload's "message" entry. It also relays that message and the
 * "datetime" entry to in-process receivers through a local broadcast on the
 * "NOTIFICATION_LOCAL_BROADCAST" action. Showing a notification sets
 * AppController.hasPendingNotification, a shared static flag that any screen in the process can
 * read.
 */
package com.lanrilin.cashland.serviceapi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanrilin.cashland.R;
import com.lanrilin.cashland.activity.SplashActivity;
import com.lanrilin.cashland.utils.AppController;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private void showNotification(String messageBody) {

        // The flag is set before the notification is built, and nothing in this class resets it.
        AppController.hasPendingNotification = true;

        Intent intent = new Intent(this, SplashActivity.class);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used only once, so
        // tapping opens SplashActivity a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_128)
                .setContentText(messageBody)
                .setContentTitle("CashLand")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every message uses notification id 0, so each new notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        String message;
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // The text comes only from the data payload, and the notification-payload body logged
        // above is not used. If the "message" key is absent, the notification text is null.
        message = remoteMessage.getData().get("message");

        showNotification(message);

        broadcastMessage(remoteMessage.getData());

    }

    /**
     * This is public, so other code can relay a data map the same way. Missing keys become null
     * extras.
     */
    public void broadcastMessage(Map<String, String> data) {
        String message = data.get("message");
        String datetime = data.get("datetime");

        Intent intent = new Intent("NOTIFICATION_LOCAL_BROADCAST");
        intent.putExtra("message", message);
        intent.putExtra("datetime", datetime);

        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
