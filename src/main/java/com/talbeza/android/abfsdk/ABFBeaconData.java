package com.talbeza.android.abfsdk;

import java.io.Serializable;

/**
 * Identifies one beacon by UUID, major and minor. It travels with contents items, custom data and
 * local-notification intents, hence Serializable.
 */
public class ABFBeaconData implements Serializable {
    public String UUID;
    public int major;
    public int minor;

    public ABFBeaconData(String uuid, int major, int minor) {
        this.UUID = uuid;
        this.major = major;
        this.minor = minor;
    }

    /**
     * Takes the identifiers of a ranged beacon; the UUID is the upper-cased one Beacon reports.
     */
    public ABFBeaconData(Beacon beacon) {
        this(beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor());
    }

    @Override
    public String toString() {
        return String.format("%s+%d+%d", UUID, major, minor);
    }
}
