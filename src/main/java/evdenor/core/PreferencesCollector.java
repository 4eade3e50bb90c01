/*
 * Collects app preferences stored under the PREFS_, PREFSLABEL_ and PREFSTYPE_ prefixes into one
 * JSON object, sent as "npref" with registration requests. Keys with the same base name merge into
 * one PrefEntry. For NUMBER entries, the value is read again as a long or a double, as
 * PREFSNUMTYPE_ says. context and prefs must be set first, and other request types get null.
 */
package evdenor.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import evdenor.core.PrefEntry;

public enum PreferencesCollector implements ParamsProvider {
  INSTANCE;

  public Context context;
  public PreferenceStore prefs;

  @Override
  public Map<String, String> getParams(RequestType2 type) {
    Map<String, String> data = null;
    switch(type) {
      case REGISTER:
        // A missing context returns null, not an empty map.
        if (this.context == null) {
          PushLog.warn("PIOPrefM gRC Context missing.. call init");
        } else {
          data = new HashMap();
          // Create JSONObject and add all app set preferences
          JSONObject prefJsonObject = new JSONObject();
          PushLog.verbose("PIOPrefM gP Get All EvdeNor Preferences");
          HashMap<String, PrefEntry> prefsMap = new HashMap();

          Map<String, ?> prefs = this.prefs.preferences.getAll();

          PushLog.verbose("PIOPrefM Size: " + prefs.size());
          for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            String prefKey = entry.getKey();
            PushLog.verbose("PIOPrefM gP key: " + prefKey);
            // "PREFSNUMTYPE_" keys fail all three tests, because none of them continues with
            // "PREFS_", so they are only read through the number lookup below.
            if (prefKey.startsWith("PREFS_") || prefKey.startsWith("PREFSLABEL_") ||
                prefKey.startsWith("PREFSTYPE_")) {
              Object prefValue = entry.getValue();
              String prefRealKey = prefKey;
              String prefixToRemove = "";
              // Only the leading prefix is removed.
              // "PREFSLABEL_a" becomes "a".
              if (prefKey.startsWith("PREFSLABEL_")) {
                prefixToRemove = "PREFSLABEL_";
                prefRealKey = prefKey.substring(prefixToRemove.length()).trim();
              } else if (prefKey.startsWith("PREFS_")) {
                prefixToRemove = "PREFS_";
                prefRealKey = prefKey.substring(prefixToRemove.length()).trim();
              } else if (prefKey.startsWith("PREFSTYPE_")) {
                prefixToRemove = "PREFSTYPE_";
                prefRealKey = prefKey.substring(prefixToRemove.length()).trim();
              }
              PrefEntry prefEntry;
              // Merging example: "PREFS_volume" and "PREFSTYPE_volume" both update the one entry
              // keyed "volume".
              if (prefsMap.containsKey(prefRealKey)) {
                prefEntry = prefsMap.get(prefRealKey);
              } else {
                prefEntry = new PrefEntry();
                prefEntry.key = prefRealKey;
              }
              if (prefKey.equals("PREFS_" + prefRealKey)) {
                prefEntry.value = prefValue;
              } else if (prefKey.equals("PREFSLABEL_" + prefRealKey)) {
                // labels are read but not kept
              } else if (prefKey.equals("PREFSTYPE_" + prefRealKey)) {
                // The stored type text must match a ValueType constant name; otherwise valueOf
                // throws an IllegalArgumentException.
                prefEntry.type = PrefEntry.ValueType.
                    valueOf(String.valueOf(prefValue));
              }

              // The check runs each time a NUMBER entry is touched, so the order in which keys are
              // iterated doesn't matter. Example: with "PREFSNUMTYPE_count" set to "Long", the
              // value becomes getLong("PREFS_count", 0).
              if (prefEntry.type == PrefEntry.ValueType.
                  NUMBER) {
                String numType = this.prefs.getString("PREFSNUMTYPE_" + prefEntry.key);
                if (Long.class.
                    getSimpleName().equalsIgnoreCase(numType)) {
                  prefValue = this.prefs.preferences.getLong("PREFS_" + prefEntry.key, 0L);
                  prefEntry.value = prefValue;
                } else if (Double.class.
                    getSimpleName().equalsIgnoreCase(numType)) {
                  // Doubles are stored as their raw long bits, so longBitsToDouble turns them back
                  // into the number. Any other number type leaves the value as read.
                  prefValue = Double.longBitsToDouble(this.prefs.preferences
                      .getLong("PREFS_" + prefEntry.key, 0L));
                  prefEntry.value = prefValue;
                }
              }

              PushLog.verbose("PIOPrefM gP key: " + prefRealKey + ", pref: " + prefEntry.value);
              prefsMap.put(prefRealKey, prefEntry);
            }
          }
          ArrayList<PrefEntry>
              valueList = new ArrayList<>(prefsMap.values());
          Iterator prefItr = valueList.iterator();

          while (prefItr.hasNext()) {
            PrefEntry prefEntry = (PrefEntry) prefItr
                .next();
            String prefName = prefEntry.key;
            Object prefValue = prefEntry.value;
            try {
              // In org.json, putting a null value removes the key, so entries that only have a
              // label or a type are left out.
              prefJsonObject.put(prefName, prefValue);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          // With no values, data stays an empty map, not null.
          if (prefJsonObject.length() > 0) {
            data.put("npref", prefJsonObject.toString());
          }
          break;
        }
    }
    return data;
  }
}
