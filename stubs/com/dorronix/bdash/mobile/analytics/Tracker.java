// Stand-in for the B-dash SDK's tracker (com.dorronix.bdash.mobile.analytics.Tracker); the B-dash
// SDK is not served by any registry. Analytics: hits are queued by send and kept (in `synced`)
// and logged by sync instead of being sent to B-dash.
package com.dorronix.bdash.mobile.analytics;

import android.content.Context;
import android.util.Log;

import com.dorronix.bdash.mobile.analytics.notification.BDashNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Collects the app's hits with the login user and boot type current when each is sent.
 */
public final class Tracker {

    public static final String TAG = "BDash.Tracker";
    public static final String KEY_HIT_TYPE = "hit_type";

    private static Tracker instance;

    private final Context context;
    private final List<Map<String, String>> pending = new ArrayList<>();
    /** The hits delivered by sync, oldest first (a run reads them here). */
    public final List<Map<String, String>> synced = new java.util.concurrent.CopyOnWriteArrayList<>();
    private String bootType;
    private String loginUser;

    private Tracker(Context context) {
        this.context = context;
    }

    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * How the app was started, e.g. "push"; sent with the following hits.
     */
    public synchronized void setBootType(String bootType) {
        this.bootType = bootType;
    }

    public synchronized void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * Queues one hit until the next sync.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> queued = new HashMap<>(hit);
        queued.put("login_user", loginUser != null ? loginUser : "");
        if (bootType != null) {
            queued.put("boot_type", bootType);
        }
        queued.put("sent_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date()));
        pending.add(queued);
        Log.d(TAG, "queued " + queued);
    }

    /**
     * Delivers the queued hits: each is logged, then the queue is empty.
     */
    public synchronized void sync() {
        for (Map<String, String> hit : pending) {
            Log.i(TAG, "hit " + hit);
        }
        synced.addAll(pending);
        Log.d(TAG, "synced " + pending.size() + " hit(s)");
        pending.clear();
    }

    public BDashNotification getNotification() {
        return BDashNotification.getInstance(context);
    }
}
