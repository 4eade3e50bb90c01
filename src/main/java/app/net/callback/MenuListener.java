package app.net.callback;

/**
 * Listener of MemberProfileApi (profile read, update and photo upload).
 */
public interface MenuListener extends BaseCallback {
}
