package app.model;

/**
 * The result header of a CRM reply: result_code as a number (200 when the call succeeded).
 */
public class ResponseHeader {

    /** result_code; 0 until the parser sets it. */
    public int code;

    public ResponseHeader() {
    }
}
