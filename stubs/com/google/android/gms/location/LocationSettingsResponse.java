package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationSettingsResponse: the success result of
 * {@link SettingsClient#checkLocationSettings}, given when every provider the requests use is on.
 */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
