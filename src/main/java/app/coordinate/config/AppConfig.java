package app.coordinate.config;

/**
 * App-wide settings held by AppSettingsHolder. All fields start null; a null or empty message
 * makes its screen fall back to the bundled string.
 */
public class AppConfig {
    /** "0" turns password hashing off; any other value, null included, keeps it on. */
    public String statusFlag;
    /** Text of the check-in completion notice when the result carries no stamp details. */
    public String defaultMessage;
    /** Text of the Bluetooth-off dialog, shown before the beacon device name. */
    public String bluetoothMessage;
    /** Text of the check-in dialog. */
    public String checkInMessage;
}
