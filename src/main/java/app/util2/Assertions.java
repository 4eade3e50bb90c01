/*
 * Records once, when the class loads, whether Java assertions are enabled for this class.
 */
package app.util2;

public final class Assertions {
    public static final boolean ASSERTIONS_ENABLED;

    static {
        ASSERTIONS_ENABLED = Assertions.class.desiredAssertionStatus();
    }
}
