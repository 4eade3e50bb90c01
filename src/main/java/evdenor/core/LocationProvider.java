/*
 * Supplies the device's location as parameters for registration and engagement requests. init sets
 * the context, the preference store and the LocationManager. startLocationUpdates then listens on
 * every provider. The first fix that arrives is cached, and listening stops. When nothing is
 * cached, getParams falls back to the providers' last known locations, unless the "useLocation"
 * preference is switched off.
 */
package evdenor.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This implements location param provider {@link ParamsProvider} interface
 * Class that provides location params
 * Get location parameters from cached location
 */
public enum LocationProvider implements ParamsProvider, LocationListener {
  INSTANCE;

  /**
   * Shared by the listener callback and getParams; once it is set, getParams no longer queries
   * last known locations.
   */
  public Location lastLocation;
  public Context context;
  public LocationManager locationManager;
  public IdentityStore prefs;

  /**
   * Must run before startLocationUpdates, which uses locationManager without a check.
   */
  public void init(Context context) {
    this.context = context;
    this.prefs = new IdentityStore(context);
    this.locationManager =
        (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
  }

  @SuppressLint("MissingPermission")
  public void startLocationUpdates() {
    try {
      // Passing false returns all providers, not only the enabled ones.
      List<String> enabledProviders = this.locationManager.getProviders(false);
      if (enabledProviders != null) {
        for (String provider : enabledProviders) {
          // A minimum time of 0 and a minimum distance of 0 ask for every update, and callbacks
          // arrive on the main looper.
          this.locationManager.requestLocationUpdates(provider, 0, 0, this,
              Looper.getMainLooper());
        }
      }
    } catch(SecurityException e) {
      // The loop stops at the first provider that throws, so later providers are not registered.
      PushLog.info("PIOLocM sLFLU Requested location without permission:  " + e.getMessage());
    }
  }

  /**
   * Get location parameters based from last known local or passively acquired location
   * @param type RequestType2.REGISTER or ENGAGEMENT param
   * @return Map with location name-value pairs
   */
  @Override
  public Map<String, String> getParams(RequestType2 type) {
    Map<String, String> data = null;
    // Other request types get null.
    switch(type) {
      case REGISTER:
      case ENGAGEMENT:
        if (this.context == null) {
          PushLog.warn("PIOLocM gRC context is null, call init first.");
        } else {
          // check if approved by user
          if (this.prefs != null && !this.prefs.preferences.getBoolean("useLocation", true)) {
            PushLog.debug("PIOLocM gRC not using location.");
          } else {
            if (lastLocation == null) {
              try {
                // get last known location
                List<String> providerList = this.locationManager.getProviders(false);
                if (providerList != null) {
                  // Each non-null result overwrites the last, so the last provider in list order
                  // wins, not the newest fix.
                  for (String p : providerList) {
                    Location location = this.locationManager.getLastKnownLocation(p);
                    if (location != null) {
                      lastLocation = location;
                    }
                  }
                }
              } catch (SecurityException e) {
                PushLog.warn("PIOLocM gRC Requested Last Known Location without permission:  "
                    + e.getMessage());
              }
            }

            if (lastLocation != null) {
              data = new HashMap();
              data.put("lat", "" + lastLocation.getLatitude());
              data.put("lon", "" + lastLocation.getLongitude());
              data.put("acc", "" + lastLocation.getAccuracy());
              data.put("alt", "" + lastLocation.getAltitude());
              // "lt" is the fix time in milliseconds since the epoch, as returned by
              // Location.getTime.
              data.put("lt", "" + lastLocation.getTime());
            }
          }
          break;
        }
    }
    return data;
  }

  @Override
  public void onLocationChanged(Location location) {
    PushLog.info("PIOLocM oLC Location: " + location.toString());
    // cache location
    lastLocation = location;
    if (locationManager != null) {
      try {
        // Removing the listener after one fix keeps the cache at the first update received.
        locationManager.removeUpdates(this);
      } catch (IllegalArgumentException e) {
        PushLog.verbose("PIOLocM stLFLU listener is null");
      }
    }
  }
  @Override
  public void onStatusChanged(String s, int i, Bundle bundle) {
  }

  @Override
  public void onProviderEnabled(String s) {
  }

  @Override
  public void onProviderDisabled(String s) {
  }
}
