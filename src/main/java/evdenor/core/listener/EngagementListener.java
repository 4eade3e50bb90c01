package evdenor.core.listener;

/**
 * Told by PushEngine how an engagement report ended.
 */
public interface EngagementListener {

    void onSuccess();

    /**
     * @param reason the error the request reported
     */
    void onFailure(String reason);
}
