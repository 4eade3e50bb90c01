package app.util2;

/**
 * A value computed on first access and kept afterwards (the Kotlin {@code Lazy} contract).
 */
public interface Lazy<T> {
    /** Returns the value, computing it on the first call. */
    T getValue();
}
