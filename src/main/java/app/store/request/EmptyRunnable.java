package app.store.request;

import g.b.k.a;

/**
 * Stateless no-op. The constructor is private, so reuse INSTANCE.
 */
public final class EmptyRunnable implements a {
    public static final EmptyRunnable INSTANCE = new EmptyRunnable();

    private EmptyRunnable() {}

    @Override
    public final void run() {}
}
