/*
 * Decides whether a piece of content may raise a local notification, posts it as a beacon or GPS
 * notification, and remembers what was already shown. Each shown content id is kept as a
 * PushedItem with an expiry time in pushedItems, sorted by expiry and persisted through
 * PrefsStore. shouldNotify prunes expired entries and checks that list, and pushNotification
 * records the id, posts the notification and saves the list. Notification look and behaviour
 * (title, icon, sound, vibration, lights, launch activity, channel) are all read from PrefsStore
 * keys, and createNotificationChannel must run on API 26+ before builders that use the stored
 * channel id.
 */
package com.talbeza.android.abfsdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.core.app.NotificationCompat;

public class LocalNotifier {
    /**
     * Lazily created by getInstance; once set, it keeps the Context of the first caller.
     */
    public static LocalNotifier instance;

    public final Context context;

    /**
     * Starts with an empty in-memory list; persisted items are only picked up when loadPushedItems
     * is called.
     */
    public LocalNotifier(Context context) {
        this.context = context;
        pushedItems = new ArrayList<PushedItem>();
    }

    /**
     * Later calls return the existing object and ignore their context argument.
     */
    public static LocalNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new LocalNotifier(context);
        }
        return instance;
    }

    /**
     * Records the id before posting and saves afterwards, so the id is remembered even when the
     * limit setting is off and shouldNotify would not consult it.
     */
    public void pushNotification(ContentsInfo contentsInfo) {
        AbfLog.verbose("");
        addPushedItem(contentsInfo.pushTextId);
        notifyLocalNotificationWithContentsItem(contentsInfo);
        savePushedItems();
    }

    /**
     * Returns true when foreground notifications are enabled or AbfUtils.isDisabled is false. Repeat
     * suppression applies only when the local-notification limit is on.
     */
    public boolean shouldNotify(String contentsId) {
        AbfLog.verbose("");
        boolean result = false;
        if (ABFSDKSettings.getInstance(context).isEnableLocalNotificationsAtForeground()
                || !AbfUtils.isDisabled(context)) {
            // Check if the item have NOT been pushed yet.
            result = true;
            if (ABFSDKSettings.getInstance(context).isLimitLocalNotification()) {
                // Check expired items
                removeExpiredItems();
                // The pruned list is written back before the lookup, so expired entries are also
                // dropped from storage.
                savePushedItems();

                // Only unexpired entries remain at this point, so an id is suppressed only within
                // its time limit.
                if (isPushed(contentsId)) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Replaces the whole stored list under PUSHED_ITEMS_LIST_KEY with the current in-memory list.
     */
    public void savePushedItems() {
        AbfLog.verbose("");
        AbfLog.verbose("%s", pushedItems);
        PrefsStore.putPrefObject(context, PUSHED_ITEMS_LIST_KEY, new PushedItemList(pushedItems));
    }

    public void loadPushedItems() {
        AbfLog.verbose("");
        // Returns null when nothing has been saved yet, which leaves items as the empty list.
        PushedItemList list = PrefsStore.getPrefObject(context, PUSHED_ITEMS_LIST_KEY, PushedItemList.class);
        List<PushedItem> items = new ArrayList<PushedItem>();
        if (list != null) {
            items = list.getItems();
        }

        // An empty or missing stored list keeps whatever is already in memory instead of replacing
        // it.
        if (items != null && items.size() > 0) {
            pushedItems = items;
        }
        AbfLog.verbose("%s", pushedItems);
    }

    /**
     * Clears both the in-memory list and the stored copy so the two stay in step.
     */
    public void clearPushedItems() {
        AbfLog.verbose("");
        pushedItems.clear();

        PrefsStore.removePref(context, PUSHED_ITEMS_LIST_KEY);
    }

    /**
     * Linear scan by id; any unexpired entry with an equal id counts, so duplicates are harmless.
     */
    private boolean isPushed(String contentsId) {
        if (pushedItems.size() > 0) {
            for (PushedItem pushedItem : pushedItems) {
                if (pushedItem.getId().equals(contentsId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a PushedItem expiring after the configured number of hours and inserts it so
     * pushedItems stays sorted by ascending expiry, which removeExpiredItems relies on.
     */
    private void addPushedItem(String contentsId) {
        AbfLog.verbose("");
        double nLimitHour = ABFSDKSettings.getInstance(context).getLocalNotificationTimeLimit();
        // Hours to seconds; for example a limit of 24 gives 86400 seconds.
        double nLimitSec = nLimitHour * 60 * 60;

        // Create a new PushedItem with expires date.
        Date now = new Date();
        Date expiresAt = new Date();
        // Seconds to milliseconds added to now, 86400 becoming 86,400,000 ms; the cast drops any
        // fraction of a millisecond.
        long expire = now.getTime() + (long) (nLimitSec * 1000);
        expiresAt.setTime(expire);

        PushedItem item = new PushedItem(contentsId, expiresAt);

        // Add it to the proper position
        if (pushedItems.size() > 0) {
            // Scans from the latest expiry backwards and inserts right after the first entry that
            // expires earlier. With expiries 10, 20, 30 and a new 25, index 2 fails, index 1
            // matches and the item goes to index 2, giving 10, 20, 25, 30. An equal expiry does
            // not match, so the new item lands before equal ones.
            for (int i = pushedItems.size() - 1; i >= 0; i--) {
                PushedItem pushedItem = pushedItems.get(i);
                if (pushedItem.getExpiresAt().compareTo(item.getExpiresAt()) < 0) {
                    pushedItems.add(i + 1, item);
                    return;
                } else if (i == 0) {
                    // No entry expires earlier, so the new item becomes the first.
                    pushedItems.add(0, item);
                    return;
                }
            }
        } else {
            pushedItems.add(item);
        }
    }

    /**
     * Because the list is sorted by expiry, entries are collected from the front only until the
     * first unexpired one.
     */
    private void removeExpiredItems() {
        if (pushedItems.size() > 0) {
            ArrayList<PushedItem> removedItems = new ArrayList<PushedItem>();

            Date now = new Date();
            for (PushedItem pushedItem : pushedItems) {
                if (pushedItem.getExpiresAt().compareTo(now) < 0) {
                    removedItems.add(pushedItem);
                } else {
                    // The rest are newer than the current time.  Exit loop.
                    break;
                }
            }

            if (removedItems.size() > 0) {
                AbfLog.verbose("remove %s", removedItems.toString());
                for (PushedItem removed : removedItems) {
                    // Removal is done after the scan so the list is not modified while the
                    // for-each loop iterates it.
                    pushedItems.remove(removed);
                }
            }
        }
    }

    /**
     * Copies the contents fields into a LocalNotificationItem and dispatches by trigger type; a
     * trigger that is neither beacon nor GPS leaves the type unset and posts nothing.
     */
    private void notifyLocalNotificationWithContentsItem(ContentsInfo contentsInfo) {
        AbfLog.debug("start notifyLocalNotificationWithContentsItem");
        LocalNotificationItem item = new LocalNotificationItem();
        if (contentsInfo.triggerType == ABFTriggerType.ABF_TRIGGER_TYPE_BEACON) {
            item.type = LocalNotificationItem.NotificationType.ABF_LOCAL_NOTIFICATION_TYPE_BEACON;
        } else if (contentsInfo.triggerType == ABFTriggerType.ABF_TRIGGER_TYPE_GPS) {
            item.type = LocalNotificationItem.NotificationType.ABF_LOCAL_NOTIFICATION_TYPE_GPS;
        }
        item.text = contentsInfo.description;
        // The title is carried as the campaign id and the url as the item name; these become the
        // campaignId and itemName intent extras.
        item.campaignId = contentsInfo.title;
        item.contentsId = contentsInfo.contentsId;
        item.requestId = contentsInfo.requestId;
        item.itemName = contentsInfo.url;

        ABFBeaconData beaconData = contentsInfo.beaconData;
        if (null != beaconData) {
            item.uuid = beaconData.UUID;
            item.major = beaconData.major;
            item.minor = beaconData.minor;
        }
        item.groupName = contentsInfo.groupName;
        item.itemDetails = (ArrayList) contentsInfo.items;
        // The random id is used both as the PendingIntent request code and as the notification id,
        // so separate notifications get separate pending intents.
        item.notificationId = AbfUtils.randomInt();
        if (contentsInfo.triggerType == ABFTriggerType.ABF_TRIGGER_TYPE_BEACON) {
            showBeaconNotification(item);
        } else if (contentsInfo.triggerType == ABFTriggerType.ABF_TRIGGER_TYPE_GPS) {
            showGpsNotification(item);
        }
    }

    /**
     * Builds the tap intent with every non-null field as an extra, then posts an auto-cancelling
     * big-text notification styled from stored preferences.
     */
    private void showBeaconNotification(LocalNotificationItem item) {
        if (item == null) {
            return;
        }

        ABFSDK.getInstance(context).registerNotificationParameters();

        Intent intent = new Intent();
        String className = getLaunchClassName();
        // Without a stored launch class the intent has no explicit component.
        if (className != null) {
            intent.setClassName(context.getPackageName(), className);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (item.requestId != null) {
            intent.putExtra("requestId", item.requestId);
        }
        if (item.campaignId != null) {
            intent.putExtra("campaignId", item.campaignId);
        }
        if (item.contentsId != null) {
            intent.putExtra("contentsId", item.contentsId);
        }
        if (item.itemDetails != null) {
            intent.putExtra("itemDetails", item.itemDetails);
        }

        if (item.itemName != null) {
            intent.putExtra("itemName", item.itemName);
        }

        // Beacon data is rebuilt from uuid, major and minor only when a uuid was present in the
        // contents.
        if (null != item.uuid) {
            ABFBeaconData beaconData = new ABFBeaconData(item.uuid, item.major, item.minor);
            intent.putExtra("beaconData", beaconData);
        }

        if (item.groupName != null) {
            intent.putExtra("groupName", item.groupName);
        }
        // The type extra lets the launched activity tell beacon taps from GPS taps.
        intent.putExtra("type", "beacon");

        int id = item.notificationId;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code.
        PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(), id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A null description becomes an empty body so the text setters never receive null.
        String text = "";
        if (item.text != null) {
            text = item.text;
        }

        int[] lightsColor = getLightColors();

        NotificationCompat.Builder builder = createBuilder();
        // 大きい画面
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.setBigContentTitle(getTitle());
        style.bigText(text);
        // 小さい画面
        builder.setContentTitle(getTitle());
        builder.setContentText(text);
        // アイコン
        builder.setSmallIcon(getIcon());
        builder.setContentIntent(pending);
        // サウンド
        builder.setVibrate(getVibratePattern());
        // Indexes 0 to 2 are read, so a stored lights array must have at least three elements; the
        // default from getLightColors is three zeros.
        builder.setLights(lightsColor[0], lightsColor[1], lightsColor[2]);
        builder.setSound(getSound());
        builder.setAutoCancel(true);
        // Attach the style to the builder
        builder.setStyle(style);

        Notification notification = builder.build();
        nm.notify(item.notificationId, notification);
    }

    /**
     * Same construction as showBeaconNotification, except no beacon data is attached and the type
     * extra is "gps".
     */
    private void showGpsNotification(LocalNotificationItem item) {
        if (item == null) {
            return;
        }

        ABFSDK.getInstance(context).registerNotificationParameters();

        Intent intent = new Intent();
        String className = getLaunchClassName();
        if (className != null) {
            intent.setClassName(context.getPackageName(), className);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (item.requestId != null) {
            intent.putExtra("requestId", item.requestId);
        }
        if (item.campaignId != null) {
            intent.putExtra("campaignId", item.campaignId);
        }
        if (item.contentsId != null) {
            intent.putExtra("contentsId", item.contentsId);
        }
        if (item.itemDetails != null) {
            intent.putExtra("itemDetails", item.itemDetails);
        }
        if (item.itemName != null) {
            intent.putExtra("itemName", item.itemName);
        }
        intent.putExtra("type", "gps");

        int id = item.notificationId;
        PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(), id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        String text = "";
        if (item.text != null) {
            text = item.text;
        }

        int[] lightsColor = getLightColors();

        NotificationCompat.Builder builder = createBuilder();
        // 大きい画面
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.setBigContentTitle(getTitle());
        style.bigText(text);
        // 小さい画面
        builder.setContentTitle(getTitle());
        builder.setContentText(text);
        // アイコン
        builder.setSmallIcon(getIcon());
        builder.setContentIntent(pending);
        // サウンド
        builder.setVibrate(getVibratePattern());
        builder.setLights(lightsColor[0], lightsColor[1], lightsColor[2]);
        builder.setSound(getSound());
        builder.setAutoCancel(true);
        // Attach the style to the builder
        builder.setStyle(style);

        Notification notification = builder.build();

        nm.notify(item.notificationId, notification);
    }

    /**
     * On Oreo and later the builder uses the stored channel id, which must match a channel created
     * by createNotificationChannel; earlier versions get a null channel id.
     */
    private NotificationCompat.Builder createBuilder() {
        if (AbfUtils.isOreoOrLater()) {
            return new NotificationCompat.Builder(context, getChannelId());
        } else {
            return new NotificationCompat.Builder(context, null);
        }
    }

    /**
     * One shown content id plus the time after which it no longer suppresses a repeat.
     */
    public class PushedItem {
        public String itemId;
        public Date expiresAt;

        public PushedItem(String itemId, Date expiresAt) {
            this.itemId = itemId;
            this.expiresAt = expiresAt;
        }

        public String getId() {
            return itemId;
        }

        public Date getExpiresAt() {
            return expiresAt;
        }

    }

    /**
     * Wrapper holding the list that is saved and loaded as a single preference object.
     */
    public class PushedItemList {
        public List<PushedItem> items;

        public PushedItemList(List<PushedItem> items) {
            this.items = items;
        }

        public List<PushedItem> getItems() {
            return items;
        }
    }

    private static final String PUSHED_ITEMS_LIST_KEY = "ABF_PushedItemList";
    /**
     * Sorted by ascending expiresAt; addPushedItem keeps that order and removeExpiredItems depends
     * on it.
     */
    public List<PushedItem> pushedItems;

    private String getTitle() {
        return PrefsStore.getPrefString(context, "ABF_NotificationTitle");
    }

    private int getIcon() {
        // Falls back to the bundled abf_icon drawable when no icon has been stored.
        return PrefsStore.getPrefInt(context, "ABF_NotificationIcon", R.drawable.abf_icon);
    }

    private Uri getSound() {
        // With no stored sound string the result is null and no sound Uri is set.
        String soundStr = PrefsStore.getPrefString(context, "ABF_NotificationSound");
        Uri sound = null;
        if (soundStr != null) {
            sound = Uri.parse(soundStr);
        }
        return sound;
    }

    private long[] getVibratePattern() {
        return PrefsStore.getPrefObject(context, "ABF_NotificationVibrate", long[].class);
    }

    /**
     * Missing light settings give three zeros instead of null, so callers can always index the
     * array.
     */
    private int[] getLightColors() {
        int[] lightColors = PrefsStore.getPrefObject(context, "ABF_NotificationLights", int[].class);
        if (lightColors == null) {
            lightColors = new int[] {0, 0, 0};
        }
        return lightColors;
    }

    private String getLaunchClassName() {
        return PrefsStore.getPrefString(context, "ABF_NotificationLaunchClass");
    }

    private String getChannelName() {
        return PrefsStore.getPrefString(context, "ABF_NotificationBeaconNotification");
    }

    private String getChannelId() {
        return PrefsStore.getPrefString(context, "ABF_NotificationABFNotification");
    }

    /**
     * Creates a high-importance channel using the stored id, name, vibration pattern, light values
     * and sound; it uses API 26 classes, so callers must be on Oreo or later.
     */
    @TargetApi(26)
    public void createNotificationChannel() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        String channelId = getChannelId();
        String channelName = getChannelName();
        int importance = NotificationManager.IMPORTANCE_HIGH;

        int[] lightsColor = getLightColors();

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableVibration(true);
        channel.setVibrationPattern(getVibratePattern());
        channel.enableLights(true);
        // The same three stored values are used here as red, green and blue components.
        channel.setLightColor(Color.rgb(lightsColor[0], lightsColor[1], lightsColor[2]));
        channel.setSound(getSound(), audioAttributes);

        nm.createNotificationChannel(channel);
    }

}
