package n.a;

import android.util.Log;

/**
 * Stand-in for the Timber-like static logger that the app calls under the minified name
 * {@code n.a.a}. It hands each call on to {@link android.util.Log} under one tag; the message is
 * formatted with its arguments only when there are any, so that a lone '%' stays as it is.
 */
public final class a {

    private static final String TAG = "RenteNor";

    private a() {
    }

    /** Debug message. */
    public static void a(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    /** Error message. */
    public static void b(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    /** Error with its stack trace. */
    public static void c(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /** Info message. */
    public static void d(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** Info message. */
    public static void e(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    /** Verbose message. */
    public static void f(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    private static String format(String message, Object[] args) {
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }
}
