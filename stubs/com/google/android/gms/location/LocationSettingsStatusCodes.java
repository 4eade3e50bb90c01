package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationSettingsStatusCodes: the status codes a failed
 * {@link SettingsClient#checkLocationSettings} carries.
 */
public final class LocationSettingsStatusCodes {

    /** A provider is off; the failure is a ResolvableApiException that opens the location settings. */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The device lacks a provider the request needs, so no settings change can help. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
