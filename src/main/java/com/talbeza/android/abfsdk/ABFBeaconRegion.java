package com.talbeza.android.abfsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A beacon region the SDK monitors. Besides the AltBeacon region it carries the monitoring state
 * kept by BeaconRegionManager (entered, ranging on or off) and the beacons of the last ranging
 * pass, which ABFBeaconService replaces on every pass.
 */
public class ABFBeaconRegion extends BeaconRegionAdapter {

    /** Context the region was created with (the application context in the SDK). */
    public final Context context;

    private boolean entered;
    private boolean rangingEnabled;
    private Collection<Beacon> beacons;

    /**
     * A null major or minor matches any value. uniqueId must not be empty, and proximityUuid must
     * parse as a UUID when given; otherwise this throws IllegalArgumentException.
     */
    public ABFBeaconRegion(Context context, String uniqueId, String proximityUuid, Integer major, Integer minor) {
        super(uniqueId, proximityUuid, major, minor);
        this.context = context;
        initStatus();
    }

    /**
     * Back to the state of a newly added region: not entered, ranging off, no beacons.
     */
    public void initStatus() {
        entered = false;
        rangingEnabled = false;
        beacons = new ArrayList<Beacon>();
    }

    public boolean hasEntered() {
        return entered;
    }

    public void setEntered(boolean entered) {
        this.entered = entered;
    }

    /**
     * Whether entering the region starts ranging its beacons.
     */
    public boolean rangingEnabled() {
        return rangingEnabled;
    }

    public void setRangingEnabled(boolean enabled) {
        this.rangingEnabled = enabled;
    }

    /**
     * Beacons of the last ranging pass; empty before the first pass.
     */
    public Collection<Beacon> getBeacons() {
        return beacons;
    }

    public void setBeacons(Collection<Beacon> beacons) {
        this.beacons = beacons;
    }

    @Override
    public String toString() {
        return String.format("%s[uuid=%s, major=%s, minor=%s, entered=%s]",
                getUniqueId(), getProximityUuid(), getMajor(), getMinor(), entered);
    }
}
