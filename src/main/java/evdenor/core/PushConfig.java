package evdenor.core;

/**
 * Push server settings read by ConfigLoader: where requests go and which app and account they
 * belong to. UrlProvider builds every request URL from it.
 */
public class PushConfig {

    /** protocol value for plain http; UrlProvider uses https for anything else. */
    public static final int PROTOCOL_HTTP = 1;
    public static final int PROTOCOL_HTTPS = 2;

    public int protocol = PROTOCOL_HTTPS;
    public String host;
    /** Host for engagement reports; empty means they go to host as well. */
    public String engagementHost;
    /** Sender id given to the notification service; the stored one is used when this is empty. */
    public String projectId;
    public IdentityStore identityStore;

    public String appKey;
    public String accountId;

    public String getAppKey() {
        return appKey;
    }

    public String getAccountId() {
        return accountId;
    }
}
