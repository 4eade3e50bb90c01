package app.net.callback;

/**
 * Listener of the photo upload task of the sign-up flow (SignUpActivity).
 */
public interface TimeoutListener extends BaseCallback {
}
