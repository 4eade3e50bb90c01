// Stand-in for the push SDK's registration service (com.evdenor.manager.
// PIOGCMRegistrationIntentService, not served by any registry). It stands for the notification
// service's token request: the device token is the FCM token the app received (default
// preferences "registration_id"), or, until it has one, a token made for this device and sender.
package com.evdenor.manager;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import evdenor.core.IdentityStore;
import evdenor.core.PushLog;
import evdenor.core.RegistrationManager;

/**
 * Gets the device token for the "sender" extra, stores it where DeviceInfoProvider reads it
 * ("registration_key") and schedules the registration with the push server. Without a sender it
 * asks EvdeNorBroadcastReceiver to retry, up to MAX_ATTEMPTS times in all.
 */
public class PIOGCMRegistrationIntentService extends JobIntentService {

    public static final String EXTRA_ATTEMPT = "attempt";
    public static final int MAX_ATTEMPTS = 3;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String sender = intent.getStringExtra("sender");
        int attempt = intent.getIntExtra(EXTRA_ATTEMPT, 1);
        if (TextUtils.isEmpty(sender)) {
            PushLog.warn("PIOGCMRIS oHW No sender id; registration attempt " + attempt + " failed");
            if (attempt < MAX_ATTEMPTS) {
                Intent retry = new Intent(EvdeNorBroadcastReceiver.ACTION_RETRY);
                retry.addCategory(getPackageName());
                retry.setPackage(getPackageName());
                retry.putExtra(EXTRA_ATTEMPT, attempt + 1);
                sendBroadcast(retry);
            }
            return;
        }
        IdentityStore identityStore = new IdentityStore(getApplicationContext());
        String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("registration_id", null);
        if (TextUtils.isEmpty(token)) {
            token = sender + ":" + identityStore.getDeviceUuid();
        }
        identityStore.editor.putString("registration_key", token);
        identityStore.editor.apply();
        PushLog.info("PIOGCMRIS oHW Device token for sender " + sender + ": " + token);
        RegistrationManager.INSTANCE.scheduleRegistration();
    }
}
