package app.net.callback;

/**
 * Listener of BarcodeProductRequest (action "ACTION_PRODUCTS_BARCODE").
 */
public interface SearchListener extends BaseCallback {
}
