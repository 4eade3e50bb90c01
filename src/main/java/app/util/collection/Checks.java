package app.util.collection;

/**
 * Equality and null checks used by the small value classes (the Kotlin runtime checks).
 */
public final class Checks {
    private Checks() {
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equal(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Reports a null argument the caller has already found; always throws
     * NullPointerException naming the parameter and the calling method.
     */
    public static void checkNotNull(String parameterName) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        throw new NullPointerException("Parameter specified as non-null is null: method "
                + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + parameterName);
    }

    /**
     * Reports a lazy value whose initializer is missing; always throws NullPointerException.
     */
    public static void throwUninitialized() {
        throw new NullPointerException("Lazy value has no initializer");
    }
}
