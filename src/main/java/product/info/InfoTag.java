package product.info;

/**
 * The result of a member registration (sign-up) call: the login id the server assigned, the
 * result message, the name of the field a validation error refers to, and the result code the
 * caller sets (200 when the sign-up succeeded). Strings start null; the code defaults to 0.
 */
public class InfoTag {
    /** c_loginId: the login id assigned to the new member. */
    public String loginId = null;
    /** result_message, for example "validate_error". */
    public String resultMessage = null;
    /** name: the field a validation error refers to, for example "c_email". */
    public String name = null;
    /** Result code set by the caller: 200, an HTTP status or a negative error code. */
    public int resultCode;
}
