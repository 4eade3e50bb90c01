package app.net.callback;

/**
 * Listener of the current point request (RenteNorActivity, PointFragment).
 */
public interface LoginListener extends BaseCallback {
}
