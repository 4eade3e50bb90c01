package evdenor.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small static helpers of the push SDK: dates, JSON text, intents and debug dumps. Also used by
 * the in-app message view and one app adapter.
 */
public final class PushUtils {

    private PushUtils() {
    }

    /**
     * Converts density-independent pixels to whole pixels for the context's screen, e.g. 12 dp at
     * density 3.0 gives 36 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True for a null or empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The current time in the device's time zone, formatted with the given pattern.
     */
    public static String formatCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Parses a date written with the given pattern. A null text fails like an unreadable one.
     */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("date is null", 0);
        }
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    /**
     * The map as JSON object text, e.g. {"m":"launch"}; null for a null map.
     */
    public static String toJson(Map<String, ?> map) {
        if (map == null) {
            return null;
        }
        return new JSONObject(map).toString();
    }

    /**
     * Returns stored JSON object text ready for {@code new JSONObject}: trimmed, and unwrapped
     * once when it was saved as a quoted JSON string. Anything else is returned as it is, so the
     * caller's parse reports it.
     */
    public static String toJsonObjectText(String text) throws JSONException {
        String trimmed = text.trim();
        if (trimmed.startsWith("\"")) {
            Object value = new JSONTokener(trimmed).nextValue();
            if (value instanceof String) {
                return ((String) value).trim();
            }
        }
        return trimmed;
    }

    /**
     * Logs each entry at verbose level as "[ key, value ]".
     */
    public static void logMap(Map<String, ?> map) {
        if (map == null) {
            PushLog.verbose("PIOCU map is null");
            return;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            PushLog.verbose("PIOCU [ " + entry.getKey() + ", " + entry.getValue() + " ]");
        }
    }

    /**
     * Logs each value at verbose level, one line each.
     */
    public static void logValues(String[] values) {
        if (values == null) {
            PushLog.verbose("PIOCU values are null");
            return;
        }
        for (String value : values) {
            PushLog.verbose("PIOCU [ " + value + " ]");
        }
    }

    /**
     * Turns an implicit service intent into an explicit one aimed at the only service that
     * handles it. Returns null when no service, or more than one, matches.
     */
    public static Intent toExplicitServiceIntent(Context context, Intent implicitIntent) {
        if (context == null || implicitIntent == null) {
            return null;
        }
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (services == null || services.size() != 1) {
            return null;
        }
        ServiceInfo serviceInfo = services.get(0).serviceInfo;
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        return explicitIntent;
    }

    /**
     * True when some activity can open the URI with ACTION_VIEW.
     */
    public static boolean canOpenUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> activities = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && !activities.isEmpty();
    }
}
