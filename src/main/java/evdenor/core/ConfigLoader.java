package evdenor.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the push settings bundled with the app in assets/evdenor_config.json. Top-level keys
 * hold the common settings; an object named after the notification service ("GCM", "ADM")
 * overrides them for that service, e.g. with its own appKey or projectId.
 */
public final class ConfigLoader {

    public static final String CONFIG_FILE = "evdenor_config.json";

    private ConfigLoader() {
    }

    /**
     * @param service the detected notification service, or null when none was found
     * @return the settings, or null when the file is missing or not valid JSON
     */
    public static PushConfig load(Context context, String service) {
        JSONObject json;
        try {
            json = new JSONObject(readAsset(context, CONFIG_FILE));
        } catch (IOException e) {
            PushLog.error("PIOConfM l Unable to read " + CONFIG_FILE + ": " + e.getMessage());
            return null;
        } catch (JSONException e) {
            PushLog.error("PIOConfM l Invalid " + CONFIG_FILE + ": " + e.getMessage());
            return null;
        }
        JSONObject serviceJson = service != null ? json.optJSONObject(service) : null;

        PushConfig config = new PushConfig();
        String protocol = value(json, serviceJson, "protocol");
        config.protocol = "http".equalsIgnoreCase(protocol)
                ? PushConfig.PROTOCOL_HTTP : PushConfig.PROTOCOL_HTTPS;
        config.host = value(json, serviceJson, "host");
        config.engagementHost = value(json, serviceJson, "engagementHost");
        config.projectId = value(json, serviceJson, "projectId");
        config.appKey = value(json, serviceJson, "appKey");
        config.accountId = value(json, serviceJson, "accountId");
        config.identityStore = new IdentityStore(context);
        PushLog.verbose("PIOConfM l host: " + config.host + ", service: " + service);
        return config;
    }

    /**
     * The service's value when it has one, else the common one; null when neither is set.
     */
    private static String value(JSONObject common, JSONObject service, String key) {
        if (service != null) {
            String value = service.optString(key, null);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return common.optString(key, null);
    }

    private static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
