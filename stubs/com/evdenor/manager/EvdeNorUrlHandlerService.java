// Stand-in for the push SDK's URL handler (com.evdenor.manager.EvdeNorUrlHandlerService, not
// served by any registry). The SDK's own URIs, SCHEME://showmessage?url=URL (the scheme chosen here
// and declared by EvdeNorMessageViewActivity in the manifest), show the in-app message at URL
// through MessageCenterLauncher.
package com.evdenor.manager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.net.MalformedURLException;
import java.net.URL;

import evdenor.core.MessageCenterLauncher;
import evdenor.core.PushLog;
import inapp.message.DisplayType;

/**
 * Opens the action URI of a campaign ("evdenor_uri") when its event ("evdenor_event_type") is
 * tracked: the app or browser that handles the URI is started in a new task.
 */
public class EvdeNorUrlHandlerService extends JobIntentService {

    public static final String SCHEME = "evdenor-rentenor";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String uri = intent.getStringExtra("evdenor_uri");
        String eventType = intent.getStringExtra("evdenor_event_type");
        if (TextUtils.isEmpty(uri)) {
            PushLog.warn("PIOUHS oHW No URI for event " + eventType);
            return;
        }
        Uri parsed = Uri.parse(uri);
        if (SCHEME.equals(parsed.getScheme()) && "showmessage".equals(parsed.getHost())) {
            try {
                MessageCenterLauncher launcher = new MessageCenterLauncher(getApplicationContext());
                launcher.new LaunchTask(null, new URL(parsed.getQueryParameter("url")), DisplayType.FULLSCREEN).execute();
            } catch (MalformedURLException e) {
                PushLog.warn("PIOUHS oHW No message at " + uri + ": " + e.getMessage());
            }
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, parsed);
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(view);
            PushLog.info("PIOUHS oHW Opened " + uri + " for event " + eventType);
        } catch (ActivityNotFoundException e) {
            PushLog.warn("PIOUHS oHW Nothing opens " + uri + ": " + e.getMessage());
        }
    }
}
