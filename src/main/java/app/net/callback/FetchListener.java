package app.net.callback;

/**
 * Listener of PasswordUpdateRequest (action "ACTION_UPDATE_PASSWORD").
 */
public interface FetchListener extends BaseCallback {
}
