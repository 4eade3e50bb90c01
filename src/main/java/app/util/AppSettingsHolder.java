package app.util;

import android.text.TextUtils;

import app.client.core.common.model.api.ApplicationData;
import app.coordinate.config.AppConfig;

public class AppSettingsHolder {
    public AppConfig settings = new AppConfig();
    /** Application data from the last start-up; null until StartupActivity has loaded it. */
    public ApplicationData appData;

    public static final AppSettingsHolder INSTANCE = new AppSettingsHolder();

    public boolean isEnabled() {
        // Enabled unless statusFlag is exactly "0". A null flag also counts as enabled.
        return !TextUtils.equals(INSTANCE.settings.statusFlag, "0");
    }
}
