package app.net.callback;

/**
 * Listener of the purchase history request (HistoryManager).
 */
public interface UpdateListener extends BaseCallback {
}
