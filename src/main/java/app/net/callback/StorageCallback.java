package app.net.callback;

/**
 * Listener of IssueRequester: issue list results by key and issue detail results by request.
 */
public interface StorageCallback extends BaseCallback {

    /**
     * The issue list for key was loaded; value is the parsed response.
     */
    void handleValue(String key, Object value);

    /**
     * The issue list request for key failed.
     */
    void handleMessage(String key);

    /**
     * The issue detail request (a RequestIssueDetails) was answered with value.
     */
    void handlePair(Object request, Object value);

    /**
     * The issue detail request (a RequestIssueDetails) failed.
     */
    void handleItem(Object request);
}
