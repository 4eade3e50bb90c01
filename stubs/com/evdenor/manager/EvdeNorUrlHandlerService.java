// Stand-in for the push SDK's URL handler (com.evdenor.manager.EvdeNorUrlHandlerService, not
// served by any registry).
package com.evdenor.manager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import evdenor.core.PushLog;

/**
 * Opens the action URI of a campaign ("evdenor_uri") when its event ("evdenor_event_type") is
 * tracked: the app or browser that handles the URI is started in a new task.
 */
public class EvdeNorUrlHandlerService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String uri = intent.getStringExtra("evdenor_uri");
        String eventType = intent.getStringExtra("evdenor_event_type");
        if (TextUtils.isEmpty(uri)) {
            PushLog.warn("PIOUHS oHW No URI for event " + eventType);
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(view);
            PushLog.info("PIOUHS oHW Opened " + uri + " for event " + eventType);
        } catch (ActivityNotFoundException e) {
            PushLog.warn("PIOUHS oHW Nothing opens " + uri + ": " + e.getMessage());
        }
    }
}
