/*
 * Wraps an AltBeacon Region built from a required unique id plus an optional UUID, major and
 * minor, and reads those identifiers back as SDK types. Any part passed as null is stored as a
 * null identifier and read back as null.
 */
package com.talbeza.android.abfsdk;

import java.util.Locale;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

/**
 * delegated from BeaconRegionAdapter to altbeacon lib's Region
 */
public class BeaconRegionAdapter {

    public final Region region;

    public BeaconRegionAdapter(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        // A null or empty unique id is rejected before any identifier is parsed.
        if (uniqueId == null || uniqueId.length() == 0) {
            throw new IllegalArgumentException("uniqueId is null or blank");
        }

        Identifier idA = (proximityUuid == null) ? null : Identifier.parse(proximityUuid);
        Identifier idB = (major == null) ? null : Identifier.fromInt(major);
        Identifier idC = (minor == null) ? null : Identifier.fromInt(minor);
        this.region = new Region(uniqueId, idA, idB, idC);
    }

    public BeaconRegionAdapter(Region region) {
        this.region = region;
    }

    public Region getAltRegion() {
        return region;
    }

    /**
     * Major and minor live in the Region's second and third identifiers.
     */
    public Integer getMajor() {
        return region.getId2() == null ? null : region.getId2().toInt();
    }

    public Integer getMinor() {
        return region.getId3() == null ? null : region.getId3().toInt();
    }

    public String getProximityUuid() {
        String uuid = region.getId1() == null ? null : region.getId1().toString();
        // Upper-cased with Locale.US so the result does not depend on the device locale;
        // RangedBeaconStore builds its region keys from this form.
        return uuid == null ? null : uuid.toUpperCase(Locale.US);
    }

    public String getUniqueId() {
        return region.getUniqueId();
    }
}
