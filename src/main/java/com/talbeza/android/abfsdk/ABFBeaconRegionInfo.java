package com.talbeza.android.abfsdk;

/**
 * Plain copy of a monitored beacon region's identifiers, as listed by
 * ABFSDKPrivate.getMonitoringBeaconRegionInfoList. Major and minor are null for a region that
 * matches any value.
 */
public class ABFBeaconRegionInfo {
    public String UUID;
    public String identifier;
    public Integer major;
    public Integer minor;

    @Override
    public String toString() {
        return String.format("identifier=[%s], uuid=[%s], major=[%s], minor=[%s]", identifier, UUID, major, minor);
    }
}
