/*
 * A single shared holder for an intent, a context and a list of listeners, plus the callback type
 * those listeners implement.
 */
package evdenor.core;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public enum ReceiverHub {
  INSTANCE;
  public Intent intent;
  public Context context;
  public List<IntentCallback> listeners;

  public interface IntentCallback {
    void onReceive(Context context, Intent intent);
  }
}
