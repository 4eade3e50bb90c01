/*
 * Computes a value through an Initializer on first request and caches it, using double-checked
 * locking so that only one thread at a time runs the initializer. A sentinel, Uninitialized.VALUE,
 * marks the empty state, so null can be cached as a real result. The lock is the monitor given by
 * the caller, or the instance itself when none is given.
 */
package app.util2;

import app.util.collection.Checks;
import app.util.function.Initializer;

import java.io.Serializable;

public final class SynchronizedLazy<T> implements Lazy<T>, Serializable {
    public Initializer<? extends T> initializer;
    /**
     * volatile, so the unlocked read in getValue sees a value fully published by the thread that
     * stored it.
     */
    public volatile Object value;
    public final Object lock;

    @Override
    public T getValue() {
        // Fast path: once a value is cached, no lock is taken.
        Object cached = this.value;
        if (cached != Uninitialized.VALUE) {
            return (T) cached;
        } else {
            synchronized (this.lock) {
                Object current = this.value;
                // Checked again under the lock, because another thread may have stored a value
                // while this one waited.
                if (current == Uninitialized.VALUE) {
                    Initializer<? extends T> init = this.initializer;
                    if (init == null) {
                        Checks.throwUninitialized();
                        throw null;
                    } else {
                        T typedValue = init.invoke();
                        this.value = typedValue;
                        // The initializer is dropped after use, so whatever it references can be
                        // collected. If invoke throws, value stays unset and a later call tries
                        // again.
                        this.initializer = null;
                        current = typedValue;
                    }
                }
                return (T) current;
            }
        }
    }

    @Override
    public String toString() {
        // Checks the sentinel first, so printing never triggers initialization.
        return this.value != Uninitialized.VALUE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

    public SynchronizedLazy(Initializer<? extends T> initializer, Object lock, int mask) {
        super();
        this.initializer = (Initializer<? extends T>) initializer;
        this.value = Uninitialized.VALUE;
        // The instance itself is used as the monitor when no lock is given
        this.lock = lock == null ? this : lock;
    }
}
