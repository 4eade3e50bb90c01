package app.net.callback;

/**
 * Listener of the sign-up requests of AccountAuthRequest (SignUpActivity, SignUpFragment).
 */
public interface DataListener extends BaseCallback {
}
