package app.store.request;

/**
 * The result of a CRM login: the access token sent with every member call, its expiry
 * ("yyyy/MM/dd HH:mm:ss", as stored under "expires") and the member's CRM login id (c_loginId).
 */
public class AuthToken {
    public String accessToken;
    public String expires;
    public String loginId;
}
