package app.net.callback;

import app.util.ApiException2;

/**
 * Listener of DeviceRegistration (application data and push token registration), with the type
 * of the values it receives.
 */
public interface ProgressListener<T> {
    /**
     * The request for action succeeded with value.
     */
    void notifyValue(String action, T value);

    /**
     * The request for action failed.
     */
    void notifyResult(String action, ApiException2 error);
}
