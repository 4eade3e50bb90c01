package app.net.callback;

/**
 * Listener of MessagePushRequest: the list and read results, and the body of a message found in the push history.
 */
public interface ShareCallback extends BaseCallback {

    /**
     * A pushed message was found: its body, sender and subject (the push-history parser keeps the
     * date in sender and the title in subject).
     */
    void dispatchKeyValues(String body, String sender, String subject);
}
