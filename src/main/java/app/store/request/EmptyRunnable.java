/*
 * An RxJava Action whose run() does nothing; the private constructor leaves INSTANCE as the sole
 * shared object.
 */
package app.store.request;

import io.reactivex.functions.Action;

public final class EmptyRunnable implements Action {
    public static final EmptyRunnable INSTANCE = new EmptyRunnable();

    private EmptyRunnable() {}

    @Override
    public final void run() {}
}
