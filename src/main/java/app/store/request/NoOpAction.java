package app.store.request;

import g.b.k.a;

/**
 * Shared singleton whose run does nothing, for places that need an a but no action.
 */
public final class NoOpAction implements a {

    public static final NoOpAction NO_OP = new NoOpAction();

    private NoOpAction() {
    }

    @Override
    public final void run() {}

}
