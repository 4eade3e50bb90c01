/*
 * Wraps an AltBeacon sighting and derives from it the values the SDK logs: an estimated distance
 * from RSSI and txPower, a proximity level 0 to 3, an uppercase UUID, and a major value. For UUIDs
 * in the low-battery set, the major value has its flag bits masked off. That set comes from
 * ABFSDKSettings, so lookups need a Context; with the one-argument constructor, the context is
 * null.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;

import java.util.List;
import java.util.Locale;

public class Beacon {

    public final org.altbeacon.beacon.Beacon altBeacon;

    public Context context = null;

    public Beacon(Context context, org.altbeacon.beacon.Beacon beacon) {
        this.context = context;
        this.altBeacon = beacon;
    }

    public Beacon(org.altbeacon.beacon.Beacon beacon) {
        this.context = null;
        this.altBeacon = beacon;
    }

    private boolean isUuidInLowBatteryList (String knownUuid) {
        // This fixed UUID counts as low-battery without consulting the stored list.
        if ("E02CC25E-0049-4185-832C-3A65DB755D01".equals(knownUuid)) {
            return true;
        } else {
            boolean isLow = false;
            // The stored list is decrypted again on each call, so getMajor and isLowBattery each
            // pay that cost per sighting.
            List<String> lowBatteryUuids = ABFSDKSettings.getInstance(context).getLowBatteryUuids();
            if (lowBatteryUuids != null) {
                for (String uuid : lowBatteryUuids) {
                    if (uuid != null && uuid.equals(knownUuid)) {
                        isLow = true;
                        break;
                    }
                }
            }
            return isLow;
        }
    }

    /**
     * Estimates distance from the ratio of received to calibrated signal strength. An RSSI of 0
     * yields -1, which getProximity maps to level 0.
     */
    public double calculateDistance(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine distance, return -1.
        }

        // Both values are normally negative dBm, so the ratio is positive. With txPower -59 and
        // RSSI -59, the ratio is 1.0 and the result is 0.89976 + 0.111 = 1.01076. With RSSI -30,
        // the ratio is about 0.508 and the result is about 0.0012.
        double ratio = rssi*1.0/txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            return accuracy;
        }
    }

    public int getProximity() {
        // proximity level: 0 when the distance is unknown, higher values for farther beacons
        double accuracy = getAccuracy();
        if (accuracy < 0) {
            return 0;
        }
        // For example, an estimate of 1.01 falls in the 0.5 to 4.0 band and gives level 2.
        if (accuracy < 0.5) {
            return 1;
        }
        if (accuracy <= 4.0) {
            return 2;
        }
        return 3;
    }

    public double getAccuracy() {
        int rssi = altBeacon.getRssi();
        int txPower = altBeacon.getTxPower();
        return calculateDistance(txPower, rssi);
    }

    public org.altbeacon.beacon.Beacon getAltBeacon() {
        return altBeacon;
    }

    public Integer getMajor() {
        if(altBeacon.getId2() == null){
            return null;
        }
        // The low-battery lookup uses the uppercase UUID, so stored list entries must be uppercase
        // to match.
        boolean isLowBattery = this.isUuidInLowBatteryList(this.getProximityUuid());
        Integer majorMinusLowBatteryFlag = altBeacon.getId2().toInt();
        if(isLowBattery && (majorMinusLowBatteryFlag >= 0)){
            // If bit 0x8000 or bit 0x4000 is set, both top bits are cleared by masking with
            // 0x3fff. For example, 0x8005 (32773) and 0x4005 both give 5. A major with neither bit
            // set is returned unchanged.
            if((majorMinusLowBatteryFlag & 0x8000) >= 0x8000 /*Key: 32768*/){
                majorMinusLowBatteryFlag = majorMinusLowBatteryFlag & 0x3fff/*Key: 16383*/;
            } else if((majorMinusLowBatteryFlag & 0x4000) >= 0x4000 /*Key: 16384*/){
                majorMinusLowBatteryFlag = majorMinusLowBatteryFlag & 0x3fff/*Key: 16383*/;
            }
        }
        return majorMinusLowBatteryFlag;
    }

    public Integer getMinor() {
        if(altBeacon.getId3() == null){
            return null;
        }
        return altBeacon.getId3().toInt();
    }

    public String getProximityString() {
        return AbfUtils.proximityToString(getProximity());
    }

    public String getProximityUuid() {
        if(altBeacon.getId1() == null){
            return null;
        }
        String uuid = altBeacon.getId1().toString();
        if(uuid == null) return null;
        // Uppercased with a fixed locale so comparisons and pending-beacon keys do not vary with
        // the device language.
        return uuid.toUpperCase(Locale.US);
    }

    public int getRssi() {
        return altBeacon.getRssi();
    }

    /**
     * The argument is uppercased to match getProximityUuid; a null uuid never equals a stored
     * UUID. Major is compared after flag masking, as returned by getMajor.
     */
    public boolean isEqualBeaconUUID(String uuid, int major, int minor) {
        String tmpUuid = null;
        if (uuid != null) {
            tmpUuid = uuid.toUpperCase(Locale.US);
        }

        if(!this.getProximityUuid().equals(tmpUuid))
            return false;

        if(this.getMajor().intValue() != major)
            return false;

        if(this.getMinor().intValue() != minor)
            return false;

        return true;
    }

    /**
     * Reads the raw major before masking: true only for a low-battery UUID whose major has bit
     * 0x8000 set. A major with only 0x4000 set gives false here, even though getMajor masks it.
     */
    public boolean isLowBattery() {
        boolean isLowBatteryUuid = this.isUuidInLowBatteryList(this.getProximityUuid());
        Integer majorEx = altBeacon.getId2().toInt();
        if(0 <= majorEx && isLowBatteryUuid) {
            return (majorEx & 0x8000) >= 0x8000;
        } else {
            return false;
        }
    }
}
