// Stand-in for the push SDK's broadcast receiver (com.evdenor.manager.EvdeNorBroadcastReceiver,
// not served by any registry); EvdeNorManager registers it for registration retries, and the
// manifest for the pushes the device delivers (com.google.android.c2dm.intent.RECEIVE).
package com.evdenor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import evdenor.core.PushEngine;
import evdenor.core.PushLog;
import evdenor.core.ReceiverHub;
import evdenor.core.UrlProvider;

/**
 * On a retry broadcast, runs the token request of PIOGCMRegistrationIntentService again for the
 * configured sender, passing the attempt number on. A push keeps its engagement id ("ei") for
 * PushEngine and goes to ReceiverHub's listeners (a campaign's event action, "p_event_action").
 */
public class EvdeNorBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_RETRY = "com.evdenor.manager.push.intent.RETRY";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            if (PushEngine.INSTANCE.prefs != null) {
                PushEngine.INSTANCE.setEngagementId(intent.getStringExtra("ei"));
            }
            ReceiverHub hub = ReceiverHub.INSTANCE;
            hub.context = context;
            hub.intent = intent;
            if (hub.listeners != null) {
                for (ReceiverHub.IntentCallback listener : hub.listeners) {
                    listener.onReceive(context, intent);
                }
            }
            return;
        }
        if (!ACTION_RETRY.equals(intent.getAction())) {
            PushLog.verbose("PIOBR oR ignored " + intent.getAction());
            return;
        }
        int attempt = intent.getIntExtra(PIOGCMRegistrationIntentService.EXTRA_ATTEMPT, 2);
        PushLog.info("PIOBR oR Retrying registration, attempt " + attempt);
        Intent work = new Intent(context, PIOGCMRegistrationIntentService.class);
        work.putExtra("sender", UrlProvider.INSTANCE.getProjectId());
        work.putExtra(PIOGCMRegistrationIntentService.EXTRA_ATTEMPT, attempt);
        // The same job id as EvdeNorManager uses for this service.
        JobIntentService.enqueueWork(context, PIOGCMRegistrationIntentService.class, 5000, work);
    }
}
