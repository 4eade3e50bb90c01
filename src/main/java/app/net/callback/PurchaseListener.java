package app.net.callback;

/**
 * Listener of StylistUpdateRequest (personal stylist registration).
 */
public interface PurchaseListener extends BaseCallback {
}
