/*
 * Builds the DialogMessageActivity intent, falls back to the notification payload for the title
 * and body, picks an id, makes sure the channel exists, and posts the notification.
 */
package com.app.uparking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.app.uparking.Member.DialogMessageActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows each push as a notification that opens DialogMessageActivity with the push's data as extras
 * (Title, Message, BookingRequestPush, AutoSignUp, PushType, BookingID, ...). The notification id is
 * the number of the booking request (BRID...) or booking (BKLD...) it carries, which
 * DialogMessageActivity cancels once the member has answered.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The same id is used to create the channel and to build each notification, so both must
     * match.
     */
    private static final String CHANNEL_ID = "uparking_push";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, DialogMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A "Title" in the data wins; only when it is absent are both Title and Message taken from
        // the notification payload.
        if (notification != null && intent.getStringExtra("Title") == null) {
            intent.putExtra("Title", notification.getTitle());
            intent.putExtra("Message", notification.getBody());
        }
        // The map's text form, such as "{BookingID=BRID42, ...}", is searched, so a match may come
        // from any key or value.
        String data = remoteMessage.getData().toString();
        // "BRID" anywhere selects BRID(\d+), otherwise BKLD(\d+); "BRID00042" yields 42. A digit
        // run beyond int range would make parseInt throw.
        Matcher matcher = Pattern.compile((data.contains("BRID") ? "BRID" : "BKLD") + "(\\d+)").matcher(data);
        // Without a match the id falls back to the clock modulo 100000, so it is 0 to 99999.
        int id = matcher.find() ? Integer.parseInt(matcher.group(1)) : (int) (System.currentTimeMillis() % 100000);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // The id doubles as the request code, keeping each notification's PendingIntent distinct;
        // FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Posting with an id already shown replaces that notification, so repeated pushes for one
        // booking stay as a single entry.
        notificationManager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(intent.getStringExtra("Title"))
                .setContentText(intent.getStringExtra("Message"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("Message")))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
