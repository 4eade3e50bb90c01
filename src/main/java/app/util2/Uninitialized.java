package app.util2;

/**
 * Marker stored in a lazy holder until its value has been computed; compared by identity.
 */
public final class Uninitialized {
    /** The single marker instance. */
    public static final Uninitialized VALUE = new Uninitialized();

    private Uninitialized() {
    }
}
