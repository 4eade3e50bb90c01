package app.net.callback;

/**
 * Listener of LoginPresenter (action "ACTION_LOGIN").
 */
public interface SelectListener extends BaseCallback {
}
