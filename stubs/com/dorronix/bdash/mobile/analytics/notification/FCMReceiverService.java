// Stand-in for the B-dash SDK's FCM service (com.dorronix.bdash.mobile.analytics.notification.
// FCMReceiverService); the B-dash SDK is not served by any registry. It is the base of the app's
// RenteNorFCMReceiverService and shows B-dash pushes as local notifications.
package com.dorronix.bdash.mobile.analytics.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dorronix.bdash.mobile.analytics.util.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Each FCM message goes to onMessageReceived(message, extras), which a subclass may override.
 * Handing a message back to onMessageReceived(message), from there or from a subclass, shows it
 * as a B-dash push: a message whose data carries "param" is shown with its "title" (else the
 * app's name) and "message", while pushes are on, ringing and vibrating as set; a tap opens the
 * app's launcher screen with the extras bdash_launch_notification = 1 and bdash_launch_param.
 */
public class FCMReceiverService extends FirebaseMessagingService {

    public static final String CHANNEL_PREFIX = "bdash_notification";

    /** True while a message is handed to onMessageReceived(message, extras). */
    private boolean dispatching;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (dispatching) {
            show(message);
            return;
        }
        dispatching = true;
        try {
            onMessageReceived(message, message.toIntent().getExtras());
        } finally {
            dispatching = false;
        }
    }

    /**
     * @param defaultIntent the message's extras as FCM delivered them
     */
    public void onMessageReceived(RemoteMessage message, Bundle defaultIntent) {
        onMessageReceived(message);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        BDashNotification.getInstance(this).setToken(token);
    }

    private void show(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String param = data.get("param");
        if (TextUtils.isEmpty(param)) {
            LogUtil.s("not a B-dash push: " + data);
            return;
        }
        BDashNotification settings = BDashNotification.getInstance(this);
        if (!settings.isRegisterNotification()) {
            LogUtil.s("B-dash push dropped, pushes are off: " + param);
            return;
        }
        String title = data.get("title");
        if (TextUtils.isEmpty(title)) {
            title = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        String text = data.get("message");
        if (text == null && message.getNotification() != null) {
            text = message.getNotification().getBody();
        }

        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null) {
            LogUtil.s("B-dash push dropped, no launcher screen");
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("bdash_launch_notification", 1);
        launch.putExtra("bdash_launch_param", param);
        int id = param.hashCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(this, id, launch, flags);

        boolean sound = settings.isEnableSound();
        boolean vibration = settings.isEnableVibration();
        // A channel's sound and vibration are fixed once made, so each setting pair has its own.
        String channel = CHANNEL_PREFIX + (sound ? "_sound" : "") + (vibration ? "_vibration" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel, title,
                    NotificationManager.IMPORTANCE_HIGH);
            if (!sound) {
                notificationChannel.setSound(null, null);
            }
            notificationChannel.enableVibration(vibration);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        int defaults = (sound ? NotificationCompat.DEFAULT_SOUND : 0)
                | (vibration ? NotificationCompat.DEFAULT_VIBRATE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pending);
        NotificationManagerCompat.from(this).notify(id, builder.build());
        LogUtil.s("showed B-dash push " + param);
    }
}
