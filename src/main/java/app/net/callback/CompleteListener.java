package app.net.callback;

/**
 * Listener of the members card request (RenteNorActivity, LoginActivity).
 */
public interface CompleteListener extends BaseCallback {
}
