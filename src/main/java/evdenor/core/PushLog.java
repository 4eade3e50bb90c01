/*
 * Wraps android.util.Log under the tag "evdenor" and joins its arguments' string forms. Messages
 * below INFO priority are dropped, so debug and verbose write nothing and return 0.
 */
package evdenor.core;

import android.util.Log;

public final class PushLog {
  public static int log(int priority, Object... objects) {
    String tag = "evdenor";
    // only info and higher priorities are written
    if (4 <= priority) {
      StringBuilder buffer = new StringBuilder();
      for (Object object : objects) {
        buffer.append(object.toString());
      }
      return Log.println(priority, tag, buffer.toString());
    }
    return 0;
  }


  /**
   * Debug
   */
  public static int debug(Object... objects) {
    return log(Log.DEBUG, objects);
  }

  /**
   * Error
   */
  public static int error(Object... objects) {
    return log(Log.ERROR, objects);
  }

  /**
   * Inform
   */
  public static int info(Object... objects) {
    return log(Log.INFO, objects);
  }

  /**
   * Verbose
   */
  public static int verbose(Object... objects) {
    return log(Log.VERBOSE, objects);
  }

  /**
   * Warn
   */
  public static int warn(Object... objects) { return log(Log.WARN, objects); }
}
