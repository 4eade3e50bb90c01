// Stand-in for the push SDK's broadcast receiver (com.evdenor.manager.EvdeNorBroadcastReceiver,
// not served by any registry); EvdeNorManager registers it for registration retries.
package com.evdenor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import evdenor.core.PushLog;
import evdenor.core.UrlProvider;

/**
 * On a retry broadcast, runs the token request of PIOGCMRegistrationIntentService again for the
 * configured sender, passing the attempt number on.
 */
public class EvdeNorBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_RETRY = "com.evdenor.manager.push.intent.RETRY";

    @Override
    public void onReceive(Context context, Intent intent) {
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
