package app.net.callback;

/**
 * Listener of ShopRequestTask (shop data, nearby shop search, favourite shop registration).
 */
public interface SyncListener extends BaseCallback {
}
