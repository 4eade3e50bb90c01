package app.client.core.common.model.api;

/**
 * Application data the server returns at start-up: the current app version and where to get it.
 * StartupActivity compares version with the installed one to pick the update dialog.
 */
public class ApplicationData {
    /** Dotted version name, for example "2.1.0"; empty when the server sends none. */
    public String version;
    /** Store page opened by the update dialogs. */
    public String updateUrl;
}
