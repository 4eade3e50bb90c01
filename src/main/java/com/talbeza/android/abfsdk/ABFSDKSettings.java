/*
 * Holds the SDK configuration as one shared instance whose fields are read by the getters and by
 * other SDK classes. The constructor first assigns hard-coded defaults. It reloads stored values
 * only when the ABF_DefaultSetting flag shows an earlier run has saved settings. The notification
 * and low-battery setters write straight to PrefsStore and keep no field.
 * setRecordBeaconAccessLog, setSamplingInterval and setSendToServerInterval also reconfigure
 * BeaconLogUploader, but only when ABFSDK reports that monitoring is running.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;

import java.util.List;

/**
 * Process-wide SDK settings. Every value is kept in a field and also written to preferences
 * through PrefsStore, so it survives restarts; the setters only write and log when the value
 * actually changes.
 */
public class ABFSDKSettings {

    /**
     * Levels are stored as ordinals, so the order of these constants fixes the meaning of the
     * saved ABF_OutputLogLevel value; reordering them changes what an existing stored number
     * selects.
     */
    public enum LogLevel {
        LOG_LEVEL_VERBOSE_LOG,
        LOG_LEVEL_DEBUG_LOG,
        LOG_LEVEL_INFO_LOG,
        LOG_LEVEL_WARNING_LOG,
        LOG_LEVEL_ERROR_LOG
    }

    /**
     * BeaconLogUploader multiplies these intervals by 1000 to get timer periods in milliseconds,
     * so they are used as seconds. Sampling runs from 1 to 180 with a default of 10.
     */
    public static final int ABF_MINIMUM_SAMPLING_INTERVAL = 1;

    public static final int ABF_DEFAULT_SAMPLING_INTERVAL = 10;

    public static final int ABF_MAX_SAMPLING_INTERVAL = 180;

    /**
     * Send-to-server runs from 10 to 500 with a default of 180. Its minimum of 10 is at least the
     * default sampling interval, and its default of 180 equals the sampling maximum. So each
     * setter's fallback value always still satisfies the sampling <= send-to-server rule.
     */
    public static final int ABF_MINIMUM_SEND_TO_SERVER_INTERVAL = 10;

    public static final int ABF_DEFAULT_SEND_TO_SERVER_INTERVAL = 180;

    public static final int ABF_MAX_SEND_TO_SERVER_INTERVAL = 500;

    /**
     * The local notification time limit ranges from 0 to 12*60 = 720 and defaults to 0.
     */
    public static final int ABF_MINIMUM_LOCAL_NOTIFICATION_TIME_LIMIT = 0;

    public static final int ABF_DEFAULT_LOCAL_NOTIFICATION_TIME_LIMIT = 0;

    public static final int ABF_MAX_LOCAL_NOTIFICATION_TIME_LIMIT = 12*60;

    /**
     * Created lazily by getInstance; the Context passed on that first call is the one kept for
     * every later preference access.
     */
    public static ABFSDKSettings instance;

    /**
     * These two statics hold false and the WARNING ordinal (3) until the first instance is built;
     * after that, they hold the stored values if settings were saved before.
     */
    public static boolean debugLogEnabled = false;

    public static int logLevel = LogLevel.LOG_LEVEL_WARNING_LOG.ordinal();

    public boolean useGpsForGetContents;

    public boolean recordBeaconAccessLog;

    public int samplingInterval;

    public int sendToServerInterval;

    public boolean restrictRangingRegisteredBeaconsOnly;

    public boolean enableLocalNotificationsAtForeground;

    public boolean limitLocalNotification;

    public int localNotificationTimeLimit;

    /**
     * Passed to BeaconLogUploader as its proximity filter. With 3, snapshots keep proximity levels
     * 1 to 3; with 2, level-3 beacons are dropped.
     */
    public int logProximityFilter;

    public Context context = null;

    public ABFSDKSettings(Context context) {
        useGpsForGetContents = false;
        recordBeaconAccessLog = true;
        samplingInterval = ABF_DEFAULT_SAMPLING_INTERVAL;
        sendToServerInterval = ABF_DEFAULT_SEND_TO_SERVER_INTERVAL;
        restrictRangingRegisteredBeaconsOnly = true;
        enableLocalNotificationsAtForeground = false;
        limitLocalNotification = false;
        localNotificationTimeLimit = ABF_DEFAULT_LOCAL_NOTIFICATION_TIME_LIMIT;
        logProximityFilter = 3;

        this.context = context;

        // On a first run the flag is absent, so the defaults above stay in place and only the flag
        // is written.
        boolean defaultSetting = PrefsStore.getPrefBoolean(context, "ABF_DefaultSetting", false);

        if (defaultSetting) {
            useGpsForGetContents = PrefsStore.getPrefBoolean(context, "ABF_UseGpsForGetContents", false);
            recordBeaconAccessLog = PrefsStore.getPrefBoolean(context, "ABF_RecordBeaconAccessLog", true);
            samplingInterval = PrefsStore.getPrefInt(context, "ABF_SamplingInterval", ABF_DEFAULT_SAMPLING_INTERVAL);
            sendToServerInterval = PrefsStore.getPrefInt(context, "ABF_SendToServerInterval", ABF_DEFAULT_SEND_TO_SERVER_INTERVAL);
            restrictRangingRegisteredBeaconsOnly = PrefsStore.getPrefBoolean(context, "ABF_RestrictRangingRegisteredBeaconsOnly", true);
            enableLocalNotificationsAtForeground = PrefsStore.getPrefBoolean(context, "ABF_EnableLocalNotificationsAtForeground", false);
            limitLocalNotification = PrefsStore.getPrefBoolean(context, "ABF_LimitLocalNotification", false);
            localNotificationTimeLimit = PrefsStore.getPrefInt(context, "ABF_LocalNotificationTimeLimit", ABF_DEFAULT_LOCAL_NOTIFICATION_TIME_LIMIT);
            logProximityFilter = PrefsStore.getPrefInt(context, "ABF_LogProximityFilter", 3);
            debugLogEnabled = PrefsStore.getPrefBoolean(context, "ABF_IsEnableDebugLog", false);
            logLevel = PrefsStore.getPrefInt(context, "ABF_OutputLogLevel", LogLevel.LOG_LEVEL_WARNING_LOG.ordinal());
        } else {
            // Only the flag is stored here, not the defaults. A later run then reads each key with
            // the same default as its fallback, so unset keys still come back as the values
            // assigned above.
            PrefsStore.putPrefBoolean(context, "ABF_DefaultSetting", true);
        }
    }

    /**
     * Returns the shared instance, building it on the first call; the context argument is ignored
     * once an instance exists.
     */
    public static ABFSDKSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ABFSDKSettings(context);
        }
        return instance;
    }

    public static boolean isEnableDebugLog() {
        return debugLogEnabled;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public void setNotificationIcon(int resId) {
        PrefsStore.putPrefInt(context, "ABF_NotificationIcon", resId);
    }

    public void setNotificationTitle(String title) {
        PrefsStore.putPrefObject(context, "ABF_NotificationTitle", title);
    }

    /**
     * Stored encrypted; Beacon reads this list back through getLowBatteryUuids to decide whether
     * to strip flag bits from a beacon's major value.
     */
    public void setLowBatteryUuids(List<String> lowBatteryUuids) {
        PrefsStore.putEncryptedObject(context, "ABF_LowBatteryUUIDKey", lowBatteryUuids);
    }

    public void setNotificationLights(int[] lights) {
        PrefsStore.putPrefObject(context, "ABF_NotificationLights", lights);
    }

    public void setNotificationVibrate(long[] vibrate) {
        PrefsStore.putPrefObject(context, "ABF_NotificationVibrate", vibrate);
    }

    public boolean isUseGpsForGetContents() {
        return useGpsForGetContents;
    }

    public void setNotificationSound(String soundFileUri) {
        PrefsStore.putPrefString(context, "ABF_NotificationSound", soundFileUri);
    }

    public boolean isRecordBeaconAccessLog() {
        return recordBeaconAccessLog;
    }

    public int getSamplingInterval() {
        return samplingInterval;
    }

    public void setNotificationLaunchClass(String className) {
        PrefsStore.putPrefString(context, "ABF_NotificationLaunchClass", className);
    }

    public int getSendToServerInterval() {
        return sendToServerInterval;
    }

    /**
     * Besides the given text, this also writes the fixed value "ABFSDKNotification" under a second
     * key each time it is called.
     */
    public void setNotificationBeaconNotification(String text) {
        PrefsStore.putPrefString(context, "ABF_NotificationABFNotification", "ABFSDKNotification");
        PrefsStore.putPrefString(context, "ABF_NotificationBeaconNotification", text);
    }

    public int getLogProximityFilter() {
        return logProximityFilter;
    }

    public boolean isRestrictRangingRegisteredBeaconsOnly() {
        return restrictRangingRegisteredBeaconsOnly;
    }

    public boolean isEnableLocalNotificationsAtForeground() {
        return enableLocalNotificationsAtForeground;
    }

    public boolean isLimitLocalNotification() {
        return limitLocalNotification;
    }

    public int getLocalNotificationTimeLimit() {
        return localNotificationTimeLimit;
    }

    /**
     * Decrypts the stored list on every call; the answer is true whenever a list is stored, even
     * if it is empty.
     */
    public boolean hasLowBatteryUuids () {
        return getLowBatteryUuids() != null;
    }

    public List<String> getLowBatteryUuids () {
        return PrefsStore.getEncryptedObject(context, "ABF_LowBatteryUUIDKey", List.class);
    }

    public void clearLowBatteryUuids () {
        PrefsStore.removePref(context, "ABF_LowBatteryUUIDKey");
    }

    public void setEnableDebugLog(boolean enable, LogLevel level) {
        // The condition holds only when the flag actually flips, so setting the same value neither
        // logs nor writes.
        if ((debugLogEnabled && !enable) || (!debugLogEnabled && enable)) {
            AbfLog.info("%s -> %s", debugLogEnabled ? "true" : "false", enable ? "true" : "false");
            debugLogEnabled = enable;
            PrefsStore.putPrefBoolean(context, "ABF_IsEnableDebugLog", enable);
        }
        // A null level leaves the current log level untouched, so callers can toggle debug logging
        // alone.
        if (level != null && logLevel != level.ordinal()) {
            AbfLog.info("%d -> %d", logLevel, level.ordinal());
            logLevel = level.ordinal();
            PrefsStore.putPrefInt(context, "ABF_OutputLogLevel", level.ordinal());
        }
    }

    public void setEnableLocalNotificationsAtForeground(boolean enable) {
        if (enableLocalNotificationsAtForeground != enable) {
            AbfLog.info("%s -> %s", enableLocalNotificationsAtForeground ? "true" : "false", enable ? "true" : "false");
            enableLocalNotificationsAtForeground = enable;
            PrefsStore.putPrefBoolean(context, "ABF_EnableLocalNotificationsAtForeground", enable);
        }
    }

    public void setLimitLocalNotification(boolean limit) {
        if (limitLocalNotification != limit) {
            AbfLog.info("%s -> %s", limitLocalNotification ? "true" : "false", limit ? "true" : "false");
            limitLocalNotification = limit;
            PrefsStore.putPrefBoolean(context, "ABF_LimitLocalNotification", limit);
        }
    }

    public void setLocalNotificationTimeLimit(int timeLimit) {
        // An out-of-range value is replaced by the default rather than clamped; for example, 800
        // becomes 0, and 0 is then saved if the current limit differs.
        if (timeLimit < ABF_MINIMUM_LOCAL_NOTIFICATION_TIME_LIMIT || timeLimit > ABF_MAX_LOCAL_NOTIFICATION_TIME_LIMIT) {
            AbfLog.info("Specified value is out of range. Use default value.");
            timeLimit = ABF_DEFAULT_LOCAL_NOTIFICATION_TIME_LIMIT;
        }

        if (localNotificationTimeLimit != timeLimit) {
            AbfLog.info("%d -> %d", localNotificationTimeLimit, timeLimit);
            localNotificationTimeLimit = timeLimit;
            PrefsStore.putPrefInt(context, "ABF_LocalNotificationTimeLimit", timeLimit);
        }
    }

    public void setRecordBeaconAccessLog(boolean enable) {
        if (recordBeaconAccessLog != enable) {
            AbfLog.info("%s -> %s", recordBeaconAccessLog ? "true" : "false", enable ? "true" : "false");
            recordBeaconAccessLog = enable;
            PrefsStore.putPrefBoolean(context, "ABF_RecordBeaconAccessLog", enable);

            // refreshMonitoringStatus is asked after the preference is saved, so the new value is
            // stored even when monitoring is off and the uploader is left alone.
            if (ABFSDK.getInstance(context).refreshMonitoringStatus() == ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING) {
                if (recordBeaconAccessLog) {
                    // The sampling interval goes to the uploader's first parameter, which drives
                    // the snapshot timer. The send-to-server interval goes to the second, which
                    // drives the upload timer.
                    int sampleInterval = getInstance(context).getSamplingInterval();
                    int serverInterval = getInstance(context).getSendToServerInterval();
                    int proximity = getInstance(context).getLogProximityFilter();
                    BeaconLogUploader.getInstance(context).setIntervals(sampleInterval, serverInterval, proximity);
                    BeaconLogUploader.getInstance(context).startDetecting();
                } else {
                    // Stopping also flushes the log entries already queued; the null callback
                    // means no one waits on that final upload.
                    BeaconLogUploader.getInstance(context).stopDetecting(null);
                }
            }
        }
    }

    public void setRestrictRangingRegisteredBeaconsOnly(boolean enable) {
        if (restrictRangingRegisteredBeaconsOnly != enable) {
            AbfLog.info("%s -> %s", restrictRangingRegisteredBeaconsOnly ? "true" : "false", enable ? "true" : "false");
            restrictRangingRegisteredBeaconsOnly = enable;
            PrefsStore.putPrefBoolean(context, "ABF_RestrictRangingRegisteredBeaconsOnly", enable);
        }
    }

    public void setSamplingInterval(int interval) {
        // The value must also not exceed the current send-to-server interval. With send-to-server
        // at 180, asking for 200 falls back to 10. To lower send-to-server below the current
        // sampling interval, lower sampling first.
        if (interval < ABF_MINIMUM_SAMPLING_INTERVAL || interval > ABF_MAX_SAMPLING_INTERVAL || interval > sendToServerInterval) {
            AbfLog.info("Specified value is out of range. Use default value.");
            interval = ABF_DEFAULT_SAMPLING_INTERVAL;
        }

        if (samplingInterval != interval) {
            AbfLog.info("%d -> %d", samplingInterval, interval);
            samplingInterval = interval;
            PrefsStore.putPrefInt(context, "ABF_SamplingInterval", samplingInterval);

            // Only the snapshot timer is restarted with the new period; the upload timer keeps its
            // schedule.
            if (ABFSDK.getInstance(context).refreshMonitoringStatus() == ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING && isRecordBeaconAccessLog()) {
                BeaconLogUploader.getInstance(context).setUploadInterval(samplingInterval);
            }
        }
    }

    public void setSendToServerInterval(int interval) {
        // The value must not be below the current sampling interval. With sampling at 60, asking
        // for 30 falls back to 180, which is never below the sampling maximum.
        if (interval < ABF_MINIMUM_SEND_TO_SERVER_INTERVAL || interval > ABF_MAX_SEND_TO_SERVER_INTERVAL || interval < samplingInterval) {
            AbfLog.info("Specified value is out of range. Use default value.");
            interval = ABF_DEFAULT_SEND_TO_SERVER_INTERVAL;
        }
        if (sendToServerInterval != interval) {
            AbfLog.info("%d -> %d", sendToServerInterval, interval);
            sendToServerInterval = interval;
            PrefsStore.putPrefInt(context, "ABF_SendToServerInterval", sendToServerInterval);
            // setScanInterval stops and restarts detecting, which flushes queued entries and also
            // restarts the snapshot timer.
            if (ABFSDK.getInstance(context).refreshMonitoringStatus() == ABFSDK.ABFMonitoringStatus.ABF_MONITORING_STATUS_MONITORING && isRecordBeaconAccessLog()) {
                BeaconLogUploader.getInstance(context).setScanInterval(sendToServerInterval);
            }
        }
    }

    public void setUseGpsForGetContents(boolean use) {
        if (useGpsForGetContents != use) {
            AbfLog.info("%s -> %s", useGpsForGetContents ? "true" : "false", use ? "true" : "false");
            useGpsForGetContents = use;
            PrefsStore.putPrefBoolean(context, "ABF_UseGpsForGetContents", use);
        }
    }
}
