/*
 * Handles a notification click broadcast. It records the click through ClickTracker, then starts
 * the same intent as an activity, retargeted to the component named in a string extra. A null
 * context or intent is rejected through Checks before anything else runs.
 */
package io.karte.android.notifications;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.util.collection.Checks;
import sdk.analytics.client.core.log.KarteLogger;
import sdk.analytics.client.notification.click.ClickTracker;

/**
 * A {@link BroadcastReceiver} that receives notification click events.
 */
public final class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            Checks.checkNotNull("context");
            throw null;
        }
        if (intent == null) {
            Checks.checkNotNull("intent");
            throw null;
        }
        KarteLogger.log("Karte.MessageReceiver", "Received notification click. Intent=" + intent, null, 4);
        ClickTracker.instance.trackClick(intent);
        // The target component arrives as a flattened name in the krt_component_name extra. The
        // extra is removed so the launched activity does not get it. When the name is absent or
        // cannot be parsed, the component is set to null, and the intent resolves by its other
        // fields.
        final String componentName = intent.getStringExtra("krt_component_name");
        intent.removeExtra("krt_component_name");
        final ComponentName componentName2 = (componentName != null ? ComponentName.unflattenFromString(componentName) : null);
        intent.setComponent(componentName2);
        context.startActivity(intent);
    }
}
