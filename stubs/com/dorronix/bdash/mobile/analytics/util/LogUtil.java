// Stand-in for the B-dash SDK's log helper (com.dorronix.bdash.mobile.analytics.util.LogUtil); the
// B-dash SDK is not served by any registry. Lines go to android.util.Log.
package com.dorronix.bdash.mobile.analytics.util;

import android.util.Log;

/**
 * B-dash debug lines.
 */
public final class LogUtil {

    public static final String TAG = "BDash";

    private LogUtil() {
    }

    public static void s(String message) {
        Log.d(TAG, message);
    }
}
