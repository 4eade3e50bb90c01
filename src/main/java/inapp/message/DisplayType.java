package inapp.message;

/**
 * Enum Identifying the type of Display
 */

public enum DisplayType {
    /**
     * Identifies the display is a alert type
     */
    ALERT,

    /**
     * Identifies the display is a fullscreen type
     */
    FULLSCREEN,

    /**
     * Identifies the display is banner type
     */
    BANNER;

    /**
     * Enum constructors are always private; no state is kept.
     */
    DisplayType() {
    }
}
