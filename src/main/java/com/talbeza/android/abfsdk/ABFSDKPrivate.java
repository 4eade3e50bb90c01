package com.talbeza.android.abfsdk;

import android.content.Context;

import java.util.List;

/**
 * Exposes stored configuration and scan settings. It supplies the group ID and session key to
 * RequestManager.
 */
public class ABFSDKPrivate implements RequestManager.SessionProvider {

    /**
     * Server Instance List.
     */
    public enum ABFServerId {
        ABF_SERVER_ID_PRODUCTION,
        ABF_SERVER_ID_STAGING,
        ABF_SERVER_ID_TEST,
        ABF_SERVER_ID_DEVELOPMENT,
    }

    /**
     * Lower bound used by all four period setters. It is static and not final, so changing it
     * affects every later call.
     */
    public static int minPeriod = 100;

    public Context context;

    public static ABFSDKPrivate instance;

    public ABFSDKPrivate(Context context) {
        this.context = context;
    }

    /**
     * The Context from the first call is kept. Contexts passed to later calls are ignored.
     */
    public static ABFSDKPrivate getInstance(Context context) {
        if (instance == null) {
            instance = new ABFSDKPrivate(context);
        }

        return instance;
    }

    /**
     * Select the server to connect to.
     *
     * @param id server Identifier
     */
    public void setServerId(ABFServerId id) {
        AbfUtils.setServerHost(context, id);
    }

    /**
     * @return registered group ID
     */
    @Override
    public String getGroupID() {
        // Read from encrypted config under the key ABF_GroupId.
        return PrefsStore.getEncryptedString(context, "ABF_GroupId");
    }

    /**
     * @return if logged in as admin user then true, otherwise false
     */
    public boolean isAdminUser() {
        // Returns false when the preference has never been set.
        return PrefsStore.getPrefBoolean(context, "ABF_AdminUser", false);
    }

    /**
     * @return session key string.
     */
    @Override
    public String getSessionKey() {
        // The access token stored under ABF_AccessToken serves as the session key.
        return PrefsStore.getEncryptedString(context, "ABF_AccessToken");
    }

    /**
     * Set the period of the scan in foreground.
     *
     * @param foregroundScanPeriod foreground scan period, raised to the minimum period if lower.
     */
    public void setForegroundPeriod(int foregroundScanPeriod) {
        int period = foregroundScanPeriod;

        // With minPeriod 100, an input of 50 becomes 100, while 250 passes unchanged.
        if (minPeriod > period) {
            period = minPeriod;
        }

        BeaconRegionManager.getInstance(context).setForegroundScanPeriod(period);
    }

    /**
     * Set the period of the scan in background.
     *
     * @param backgroundScanPeriod background scan period, raised to the minimum period if lower.
     */
    public void setBackgroundPeriod(int backgroundScanPeriod) {
        int period = backgroundScanPeriod;

        // Same clamp as the foreground scan period.
        if (minPeriod > period) {
            period = minPeriod;
        }

        BeaconRegionManager.getInstance(context).setBackgroundScanPeriod(period);
    }

    /**
     * Set the duration between scans in foreground.
     *
     * @param foregroundBetweenScanPeriod duration between scan in foreground.
     */
    public void setForegroundBetweenPeriod(int foregroundBetweenScanPeriod) {
        int period = foregroundBetweenScanPeriod;

        // Between-scan durations are clamped too: values below minPeriod are raised to it.
        if (minPeriod > period) {
            period = minPeriod;
        }

        BeaconRegionManager.getInstance(context).setForegroundBetweenScanPeriod(period);
    }

    /**
     * Set the duration between scans in background.
     *
     * @param backgroundBetweenScanPeriod duration between scan in background.
     */
    public void setBackgroundBetweenPeriod(int backgroundBetweenScanPeriod) {
        int period = backgroundBetweenScanPeriod;

        // Same clamp as the foreground between-scan duration.
        if (minPeriod > period) {
            period = minPeriod;
        }

        BeaconRegionManager.getInstance(context).setBackgroundBetweenScanPeriod(period);
    }

    /**
     * Set low battery UUID list.
     *
     * @param uuidList UUID String List
     */
    public void setLowBatteryUUIDs(List<String> uuidList) {
        ABFSDKSettings.getInstance(context).setLowBatteryUuids(uuidList);
    }

    /**
     * Get low battery UUID list.
     *
     * @return UUID String List
     */
    public List<String> getLowBatteryUUIDList() {
        return ABFSDKSettings.getInstance(context).getLowBatteryUuids();
    }

    /**
     * If low battery UUID list exists then true, otherwise false
     *
     * @return boolean value
     */
    public boolean hasLowBatteryUUIDList() {
        return ABFSDKSettings.getInstance(context).hasLowBatteryUuids();
    }

    /**
     * Remove low battery UUID list
     */
    public void removeLowBatteryUUIDList() {
        ABFSDKSettings.getInstance(context).clearLowBatteryUuids();
    }

    /**
     * Get beacon region information.
     *
     * @return ABFBeaconRegionInfo list
     */
    public List<ABFBeaconRegionInfo> getMonitoringBeaconRegionInfoList() {
        return BeaconRegionManager.getInstance(context).getRegionInfos();
    }
}
