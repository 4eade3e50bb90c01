/*
 * Wraps the "evdenor_store" shared preferences file, which also holds the batch id counter, with
 * one editor reused for every write. putString and remove commit synchronously and return whether
 * the write succeeded; getString gives null for a missing key.
 */
package evdenor.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A class that groups preferences under a single name.
 */
public class PreferenceStore {

  public SharedPreferences preferences;
  public SharedPreferences.Editor editor;

  public PreferenceStore(Context context) {
    preferences = context.getSharedPreferences(
        "evdenor_store", Context.MODE_PRIVATE);
    editor = preferences.edit();
  }

  public String getString(String key) {
    return preferences.getString(key, null);
  }

  public boolean putString(String key,String value) {
    editor.putString(key, value);
    return editor.commit();
  }

  public boolean remove(String key) {
    editor.remove(key);
    return editor.commit();
  }

}
