package evdenor.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stores project specific information about the app and device.
 */
public final class IdentityStore {
  public SharedPreferences preferences;
  public SharedPreferences.Editor editor;

  public IdentityStore(Context context) {
    // This file is named after the package and is separate from PreferenceStore's "evdenor_store".
    preferences = context
        .getSharedPreferences(context.getApplicationContext().getPackageName(),
            Context.MODE_PRIVATE);
    editor = preferences.edit();
  }

  /**
   * @return The project id.
   */
  public String getProjectId() {
    return preferences.getString("project_id", null);
  }

  /**
   * @return Get the device uuid string, already stored or create a new random one.
   */
  public synchronized String getDeviceUuid() {
    // synchronized so that two first-time callers cannot store different ids. The install time is
    // written with the new id, in seconds. apply() persists asynchronously.
    String id = preferences.getString("uuid", null);
    if (id == null) {
      id = UUID.randomUUID().toString();

      // Add device installation timestamp.
      long timestamp = System.currentTimeMillis() / 1000;
      editor.putString("uuid", id);
      editor.putLong("installed_at", timestamp);
      editor.apply();
    }
    return id;
  }


  /**
   * @return The notification service key.
   */
  public String getNotificationService() {
    return preferences.getString("notification_service", null);
  }

}
