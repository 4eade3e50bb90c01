package com.talbeza.android.abfsdk;

import java.util.ArrayList;

/**
 * What LocalNotifier needs to show one local notification and to fill the extras of the intent
 * that opens it (read back by ABFSDK.openReceivedLocalNotification).
 */
public class LocalNotificationItem {

    public enum NotificationType {
        ABF_LOCAL_NOTIFICATION_TYPE_BEACON,
        ABF_LOCAL_NOTIFICATION_TYPE_GPS
    }

    /** Notification id, also the PendingIntent request code. */
    public int notificationId;
    public NotificationType type;
    /** Notification text (the campaign's push text). */
    public String text;

    public String requestId;
    public String campaignId;
    public String contentsId;
    public String groupName;
    public String itemName;
    public ArrayList<ABFContentsItemDetail> itemDetails;

    /** Set for beacon notifications only. */
    public String uuid;
    public int major;
    public int minor;
}
