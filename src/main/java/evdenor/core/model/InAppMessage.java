package evdenor.core.model;

/**
 * An action a push campaign attaches to an app event: when the event named by eventType is
 * tracked between startTs and expiryTs, actionUri is opened. The times are text in the
 * "yyyy-MM-dd'T'HH:mm:ssz" pattern that LifecycleEventProcessor parses.
 */
public class InAppMessage {

    public String eventType;
    public String actionUri;
    public String startTs;
    public String expiryTs;
    /** Local id given when the action is received. */
    public String notifId;

    @Override
    public String toString() {
        return "InAppMessage{eventType=" + eventType + ", actionUri=" + actionUri
                + ", startTs=" + startTs + ", expiryTs=" + expiryTs + ", notifId=" + notifId + "}";
    }
}
