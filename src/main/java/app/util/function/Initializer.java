package app.util.function;

/**
 * Produces a value on first use, for lazily initialised holders (Kotlin's {@code () -> T}).
 */
public interface Initializer<T> {
    T invoke();
}
