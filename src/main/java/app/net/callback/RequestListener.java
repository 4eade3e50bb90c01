package app.net.callback;

/**
 * Listener of the address search request (SignUpFragment, ProfileEditFragment).
 */
public interface RequestListener extends BaseCallback {
}
