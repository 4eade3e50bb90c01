package app.net.callback;

import app.util.ApiException2;

/**
 * Result listener of the CRM and shop API requests. Each request reports under an action name
 * (for example "ACTION_LOGIN"): the parsed value on success, the API error on failure.
 */
public interface BaseCallback {
    /**
     * The request for action succeeded; value is its parsed result (may be null).
     */
    void notifyValue(String action, Object value);

    /**
     * The request for action failed.
     */
    void notifyResult(String action, ApiException2 error);
}
