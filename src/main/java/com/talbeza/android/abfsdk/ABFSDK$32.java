/*
 * Continues after the login check for a detected beacon. On error it logs the error code name and
 * stops. Otherwise it builds beacon data from the beacon's proximity UUID, major and minor and
 * fetches campaigns with an ABFSDK$32$1, which reads this object's sdk, beacon, region and date.
 */
package com.talbeza.android.abfsdk;

import java.util.Date;

public class ABFSDK$32 implements ABFSDK.LoginCheckCallback {

    public final Beacon beacon;
    public final ABFBeaconRegion region;
    public final Date date;

    public ABFSDK$32(ABFSDK abfsdk, Beacon beacon, ABFBeaconRegion region, Date date) {
        this.sdk = abfsdk;
        this.beacon = beacon;
        this.region = region;
        this.date = date;
    }

    @Override
    public void onLoginChecked(ABFError error) {
        if (error != null) {
            AbfLog.error("%s", error.getErrorCode().name());
            return;
        }

        ABFBeaconData beaconData
            = new ABFBeaconData(beacon.getProximityUuid(),
                beacon.getMajor().intValue(),
                beacon.getMinor().intValue());

        ABFSDK.fetchCampaignsForBeacon(sdk, beaconData, new ABFSDK$32$1(this));
    }

    public final ABFSDK sdk;
}
