package app.model;

/**
 * retryCount starts at 0 because no constructor sets it.
 */
public class RetryState {

    public int retryCount;

    public RetryState() {
    }
}
