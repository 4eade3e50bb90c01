/*
 * Callbacks through which the SDK reports region entry and exit, ranged beacons, received contents
 * and monitoring status changes. ABFSDK$32$1 calls didReceiveContents with the beacon trigger
 * type, the items left after notification, and the group id.
 */
package com.talbeza.android.abfsdk;

import java.util.Collection;
import java.util.List;

public interface ABFSDKListener {
    void didEnterBeaconRegion(ABFBeaconRegion region);

    void didEnterCircularRegion(ABFCircularRegion region);

    void didExitBeaconRegion(ABFBeaconRegion region);

    void didExitCircularRegion(ABFCircularRegion region);

    void didRangeBeacons(Collection<Beacon> beacons, ABFBeaconRegion region);

    void didReceiveContents(List<ABFContentsItem> items, ABFTriggerType triggerType, String groupName, boolean flag, String info);

    void didUpdateMonitoringStatus(ABFSDK.ABFMonitoringStatus status);

    void setNotificationParameter(ABFSDK.ABFNotificationParameterListener listener);
}
