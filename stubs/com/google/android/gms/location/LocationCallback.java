package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationCallback: what the fused client calls with each update of a
 * running request. Subclasses override the hooks they need; the base keeps nothing.
 */
public class LocationCallback {

    public LocationCallback() {
    }

    /** Called with each new fix. */
    public void onLocationResult(LocationResult result) {
    }

    /** Called when the request starts and whenever one of its providers is turned on or off. */
    public void onLocationAvailability(LocationAvailability availability) {
    }
}
