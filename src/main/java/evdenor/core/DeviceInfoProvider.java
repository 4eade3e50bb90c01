/*
 * Builds request parameters describing the device. REGISTER returns the push token, device id,
 * install time, app version, carrier, locale, hardware, screen metrics and time zone. ENGAGEMENT
 * returns only the device id, and UNREGISTER returns token and id. Every branch reads
 * IdentityStore preferences, so context and identityStore must be set first; without context a
 * warning is logged and null returned.
 */
package evdenor.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import text.LogFormat;

/**
 * Returns the information about the device that the app is running.
 */
public enum DeviceInfoProvider implements ParamsProvider {
  INSTANCE;

  public Context context;
  public IdentityStore identityStore;


  @Override
  public Map<String, String> getParams(RequestType2 requestType2) {
    Map<String, String> query = null;
    switch (requestType2) {
      case REGISTER: {
        if (context == null) {
          PushLog.warn("PIODP gRC Context missing.. call init");
        } else {
          TimeZone tz = TimeZone.getDefault();
          query = new HashMap<>();
          query.put("dt", getDeviceToken());
          // getDeviceId stores uuid and installed_at together when no uuid exists yet. Because
          // apply() updates the in-memory preferences at once, the branch below mostly runs when a
          // uuid exists without an install time.
          query.put("di", getDeviceId());
          // Stored install time, or now if none is stored yet
          long installedAt = identityStore.preferences.getLong("installed_at", -1L);
          // -1 marks a missing install time. Now, in seconds, is stored and reused for later
          // calls.
          if (installedAt == -1L) {
            if (identityStore.preferences.getString("uuid", null) == null) {
              String uuid = UUID.randomUUID().toString();
              identityStore.editor.putString("uuid", uuid);
            }
            installedAt = System.currentTimeMillis() / 1000;
            identityStore.editor.putLong("installed_at", installedAt);
            identityStore.editor.apply();
          }
          // Seconds since the epoch as a decimal string.
          query.put("ins", "" + installedAt);
          try {
            // If the package lookup fails, "appv" is left out of the map.
            query.put("appv", context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName);
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
          }

          TelephonyManager tm =
              (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          // The operator string is the MCC+MNC code and can be empty when no SIM network is
          // registered.
          query.put("cr", tm.getNetworkOperator());
          query.put("l", Locale.getDefault().toString());
          query.put("mf", Build.MANUFACTURER);
          query.put("mod", Build.MODEL);
          query.put("osv", String.valueOf(Build.VERSION.SDK_INT));
          // Width, height and density describe the current display configuration, so they change
          // with rotation.
          query.put("w", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
          query.put("h", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
          query.put("d", String.valueOf(context.getResources().getDisplayMetrics().density));

          if (tz != null) {
            query.put("tzw", tz.getID());
            // The offset at the current instant in seconds, daylight saving included; a +03:00
            // zone gives 10800000 ms / 1000 = 10800.
            query.put("utc", String.valueOf(
                tz.getOffset(new Date().getTime()) / 1000)
            );
          }
        }
        break;
      }
      case ENGAGEMENT: {
        if (context == null) {
          PushLog.warn("PIODP gEC Context missing.. call init");
        } else {
          query = new HashMap<>();
          query.put("di", getDeviceId());
        }
        break;
      }
      case UNREGISTER: {
        if (context == null) {
          PushLog.warn("PIODP gUC Context missing.. call init");
        } else {
          query = new HashMap<>();
          query.put("dt", getDeviceToken());
          query.put("di", getDeviceId());
        }
        break;
      }
    }
    return query;
  }

  /**
   * @return The token used to send push notifications to the device.
   */
  public String getDeviceToken() {
    // Reads the stored registration key; it is null until one has been saved.
    PushLog.debug(LogFormat.newBuilder("PIODP gDT Device token: ").
        append(identityStore.preferences.getString("registration_key", null)).toString());
    return identityStore.preferences.getString("registration_key", null);
  }

  /**
   * Delegates to IdentityStore, which creates and stores a random UUID on first use.
   */
  public synchronized String getDeviceId() {
    PushLog.debug("PIODP gU Device Id: " + identityStore.getDeviceUuid());
    return identityStore.getDeviceUuid();
  }
}
