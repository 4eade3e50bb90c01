package app.store.request;

import io.reactivex.functions.Action;

/**
 * Shared singleton whose run does nothing, for places that need an Action but no action.
 */
public final class NoOpAction implements Action {

    public static final NoOpAction INSTANCE = new NoOpAction();

    private NoOpAction() {
    }

    @Override
    public final void run() {}

}
