package evdenor.core;

/**
 * One app preference sent with the registration: its key, declared type and value, gathered by
 * PreferencesCollector from the "PREFS_", "PREFSTYPE_" and "PREFSNUMTYPE_" keys of the store.
 */
public class PrefEntry {

    /**
     * Types a preference may be declared with; the stored "PREFSTYPE_" text is one of these names.
     */
    public enum ValueType {
        STRING,
        NUMBER,
        BOOLEAN
    }

    public String key;
    public ValueType type;
    public Object value;
}
