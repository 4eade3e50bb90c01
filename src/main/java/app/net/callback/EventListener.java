package app.net.callback;

/**
 * Listener of the stamp request (RenteNorActivity and the stamp views).
 */
public interface EventListener extends BaseCallback {
}
