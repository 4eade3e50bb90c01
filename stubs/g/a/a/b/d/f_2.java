// Stand-in for the KARTE SDK's logger, under the minified name the app calls (g.a.a.b.d.f_2);
// the KARTE SDK is not served by any registry. Messages go to android.util.Log.
package g.a.a.b.d;

import android.util.Log;

/**
 * KARTE log lines: d for debug, b for errors.
 */
public final class f_2 {

    private f_2() {
    }

    /**
     * Debug line. The last argument is the Kotlin default-argument mask of the caller and is not
     * used.
     */
    public static void d(String tag, String message, Throwable error, int defaults) {
        Log.d(tag, message, error);
    }

    /**
     * Error line.
     */
    public static void b(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
