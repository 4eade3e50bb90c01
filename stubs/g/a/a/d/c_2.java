// Stand-in for the KARTE SDK's message handler, under the minified name the app calls
// (g.a.a.d.c_2); the KARTE SDK is not served by any registry. It shows KARTE pushes as local
// notifications.
package g.a.a.d;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.karte.android.notifications.MessageReceiver;

/**
 * Recognises and shows KARTE pushes. A tap goes through io.karte.android.notifications.
 * MessageReceiver, which tracks the click and then starts the target: the attributes' url, or
 * the app's launcher screen (named by "krt_component_name"), with the push data as extras.
 */
public final class c_2 {

    public static final String CHANNEL_ID = "krt_default_channel";
    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    private c_2() {
    }

    /**
     * True for a KARTE push: its data carries "krt_attributes".
     */
    public static boolean a(Map<String, String> data) {
        return data != null && data.containsKey("krt_attributes");
    }

    /**
     * Posts the notification for a KARTE push.
     *
     * @param defaultIntent the screen to open when the attributes name no url; null means the
     *                      app's launcher screen
     */
    public static void b(Context context, a attributes, Map<String, String> data, Intent defaultIntent) {
        int id = NEXT_ID.incrementAndGet();
        Intent click = new Intent(context, MessageReceiver.class);
        if (!TextUtils.isEmpty(attributes.url)) {
            click.setAction(Intent.ACTION_VIEW);
            click.setData(Uri.parse(attributes.url));
        } else {
            Intent target = defaultIntent != null ? defaultIntent
                    : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = target != null ? target.getComponent() : null;
            if (component != null) {
                click.putExtra("krt_component_name", component.flattenToString());
            }
        }
        click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                click.putExtra(entry.getKey(), entry.getValue());
            }
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, id, click, flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(attributes.title)
                .setContentText(attributes.body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(attributes.body))
                .setAutoCancel(true)
                .setContentIntent(pending);
        NotificationManagerCompat.from(context).notify(id, builder.build());
        g.a.a.b.d.f_2.d("Karte.MessageHandler", "Showed notification " + id + ": " + attributes.title, null, 4);
    }
}
