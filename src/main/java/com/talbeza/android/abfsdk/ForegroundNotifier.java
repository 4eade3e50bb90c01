/*
 * Builds the persistent notification a Service needs to run in the foreground on Android 8.0 and
 * later. It reads its title, icon, channel id and name, and launch activity class from PrefsStore
 * after calling ABFSDK.registerNotificationParameters. The channel is created with low importance
 * and no lights or vibration. The notification then goes to Service.startForeground under a fixed
 * id, the same number used as the PendingIntent request code. Below Oreo the method returns
 * without doing anything.
 */
package com.talbeza.android.abfsdk;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * フォアグラウンドサービス用に作られる通知を構成するユーティリティクラスです。
 */
public class ForegroundNotifier {

    public Context appContext;

    public ForegroundNotifier(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * バックグランド稼働中の常駐のための通知を作成します。
     *
     * @param service   この通知を必要とするサービス
     * @param title     この通知に付与するテキスト
     */
    @TargetApi(26)
    public void startForegroundNotification(Service service, String title) {
        if (AbfUtils.isOreoOrLater() == false) {
            return;
        }

        ABFSDK.getInstance(appContext).registerNotificationParameters();
        String channelId = this.ensureNotificationChannel();
        String messageBody = PrefsStore.getPrefString(appContext, "ABF_ForegroundNotificationTitle");
        // The icon resource id is 0 when no value is stored.
        int iconResId = PrefsStore.getPrefInt(appContext, "ABF_ForegroundNotificationIconResId", 0);

        // notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        // The stored pref supplies the content title, while the title argument becomes the body
        // text; either is skipped when null.
        if (messageBody != null) {
            builder.setContentTitle(messageBody);
            style.setBigContentTitle(messageBody);
        }
        if (title != null) {
            builder.setContentText(title);
            style.bigText(title);
        }
        builder.setSmallIcon(iconResId);
        builder.setAutoCancel(true);
        builder.setStyle(style);

        // notification intent
        Intent notificationIntent = new Intent();
        String launchClassName = PrefsStore.getPrefString(appContext, "ABF_NotificationLaunchClass");
        // Without a stored class name, the intent gets no component.
        if (launchClassName != null) {
            notificationIntent.setClassName(appContext.getPackageName(), launchClassName);
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code take the new
        // intent's extras.
        builder.setContentIntent(PendingIntent.getActivity(appContext, 68530001, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // start service
        service.startForeground(68530001, builder.build());
    }

    /**
     * 通知の維持に必要となるチャネルを保証します。
     * OREO未満の場合はチャネルを作成しません
     *
     *  @return            通知に使用するチャンネルIDを返します
     */
    @TargetApi(26)
    private String ensureNotificationChannel() {

        String channelId = PrefsStore.getPrefString(appContext, "ABF_ForegroundNotificationChannelId");
        // The default id "ABFService" is used when none is stored.
        if (channelId == null) {
            channelId = "ABFService";
        }

        if (AbfUtils.isOreoOrLater()) {
            NotificationManager mgr = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                String channelName = PrefsStore.getPrefString(appContext,
                        "ABF_ForegroundNotificationChannelName");
                if (channelName == null) {
                    channelName = "BeaconDetectionService";
                }

                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                // Creating a channel whose id already exists does not change its importance, so
                // the settings here only take effect the first time.
                mgr.createNotificationChannel(channel);
            }
        }

        return channelId;
    }
}
