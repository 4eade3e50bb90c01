package util.log;

import android.util.Log;

/**
 * The app's static logger. Every call is handed on to {@link android.util.Log}, under the app's one
 * tag unless the caller names its own. The other logger names of the minified build (AppLog,
 * DebugLog and the Logger classes of other packages) all point here.
 */
public final class Logger {

    /** Tag used when the caller gives none. */
    private static final String TAG = "RenteNor";

    private Logger() {
    }

    /** Trace message, written at debug level. */
    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Trace message under the caller's own tag, written at debug level. */
    public static void log(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    /**
     * Debug message. With arguments, the message is a {@link String#format} pattern; without, it is
     * written as it is, so that a lone '%' stays.
     */
    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    /** Info message. */
    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** Warning. */
    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    /** Warning under the caller's own tag. */
    public static void warn(String tag, String message) {
        Log.w(String.valueOf(tag), String.valueOf(message));
    }

    /** Error message. */
    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** Error with its stack trace. */
    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    private static String format(String message, Object[] args) {
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }
}
