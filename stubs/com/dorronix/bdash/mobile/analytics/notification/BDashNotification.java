// Stand-in for the B-dash SDK's push settings (com.dorronix.bdash.mobile.analytics.notification.
// BDashNotification); the B-dash SDK is not served by any registry. The settings are kept in
// SharedPreferences; registering the FCM token with B-dash is logged instead of sent. Pushes go on
// only with the device's FCM token (onError type ERROR_FCM without it); a token arriving turns
// them on unless the user turned them off.
package com.dorronix.bdash.mobile.analytics.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorronix.bdash.mobile.analytics.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether B-dash pushes are on, and whether they ring and vibrate. Nothing is decided until the
 * app registers: registerNotification turns pushes on unless the user turned them off,
 * registerForceNotification turns them on in any case, cancelNotification turns them off.
 * Listeners hear of each change.
 */
public final class BDashNotification {

    public static final String PREFS = "bdash_notification";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_VIBRATION = "vibration";
    public static final String KEY_TOKEN = "token";
    /** onError type for pushes that cannot be turned on: the device has no FCM token. */
    public static final int ERROR_FCM = 0;
    /** onError type for settings that could not be saved. */
    public static final int ERROR_SAVE = 1;

    /**
     * Told how a change of the push setting goes.
     */
    public interface NotificationStateListener {
        void onFCMStart();

        void onFCMErrorNotInitialized();

        void onEnable();

        void onDisable();

        void onError(int errType, Throwable e);
    }

    private static BDashNotification instance;

    private final SharedPreferences prefs;
    private final List<NotificationStateListener> listeners = new ArrayList<>();

    private BDashNotification(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized BDashNotification getInstance(Context context) {
        if (instance == null) {
            instance = new BDashNotification(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addStateListener(NotificationStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeStateListener(NotificationStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * True once pushes are on.
     */
    public boolean isRegisterNotification() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    /**
     * Turns pushes on, unless the user has turned them off.
     */
    public void registerNotification() {
        if (prefs.contains(KEY_ENABLED) && !prefs.getBoolean(KEY_ENABLED, false)) {
            LogUtil.s("registerNotification: turned off by the user");
            return;
        }
        register();
    }

    /**
     * Turns pushes on.
     */
    public void registerForceNotification() {
        register();
    }

    /**
     * Turns pushes off.
     */
    public void cancelNotification() {
        if (!prefs.edit().putBoolean(KEY_ENABLED, false).commit()) {
            notifyError(ERROR_SAVE, new IllegalStateException("push setting not saved"));
            return;
        }
        LogUtil.s("notifications off");
        for (NotificationStateListener listener : copyListeners()) {
            listener.onDisable();
        }
    }

    public boolean isEnableSound() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public void setEnableSound(boolean enable) {
        prefs.edit().putBoolean(KEY_SOUND, enable).apply();
    }

    public boolean isEnableVibration() {
        return prefs.getBoolean(KEY_VIBRATION, true);
    }

    public void setEnableVibration(boolean enable) {
        prefs.edit().putBoolean(KEY_VIBRATION, enable).apply();
    }

    /**
     * Keeps the device's FCM token; while pushes are on, it is registered at once.
     */
    public void setToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
        registerNotification();
    }

    private void register() {
        for (NotificationStateListener listener : copyListeners()) {
            listener.onFCMStart();
        }
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            notifyError(ERROR_FCM, new IllegalStateException("no FCM token"));
            return;
        }
        if (!prefs.edit().putBoolean(KEY_ENABLED, true).commit()) {
            notifyError(ERROR_SAVE, new IllegalStateException("push setting not saved"));
            return;
        }
        LogUtil.s("notifications on, registered FCM token " + token);
        for (NotificationStateListener listener : copyListeners()) {
            listener.onEnable();
        }
    }

    private void notifyError(int type, Throwable error) {
        for (NotificationStateListener listener : copyListeners()) {
            listener.onError(type, error);
        }
    }

    private synchronized List<NotificationStateListener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
