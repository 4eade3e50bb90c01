package app.model;

/**
 * All three parts start as null; detail has no initializer but is null by default.
 */
public class ShopResponse extends BaseResponse {

    public RetryState detail;
    public ExpiresInfo footer = null;
    public ResponseHeader header = null;

    public ShopResponse() {
    }
}
