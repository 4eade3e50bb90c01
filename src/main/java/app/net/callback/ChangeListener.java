package app.net.callback;

/**
 * Listener of the favourite-goods requests (GoodsFavoriteManager).
 */
public interface ChangeListener extends BaseCallback {
}
