package app.model;

/**
 * The reply of the CRM token call (oauth): result header, access token and its expiry. All three
 * parts start as null until a caller assigns them.
 */
public class ShopResponse extends ParseResult {

    public AccessToken detail = null;
    public ExpiresInfo footer = null;
    public ResponseHeader header = null;

    public ShopResponse() {
    }
}
