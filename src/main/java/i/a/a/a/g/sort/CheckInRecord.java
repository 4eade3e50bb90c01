package i.a.a.a.g.sort;

/**
 * One check-in (point usage) record of the member's history, as read by
 * {@link app.model.CheckInXmlParser}. Values are kept as the text the server sent; records
 * without a date are dropped by the parser.
 */
public class CheckInRecord {

    /** Shop code of the check-in (c_v_check_in_shop); codes of GMO shops start with "GMO". */
    public String storeCode = null;
    /** Check-in date and time (c_check_in_regist_dtime); its first 10 characters are the day. */
    public String date = null;
    /** Points added (c_check_in_add_point). */
    public String pointsRaw = null;
    /** Fair text shown as the caption (c_check_in_fair). */
    public String memo = null;
    /** Shop name at a GMO shop (c_check_in_gmo_shop_name). */
    public String subtitle = null;
    /** Quantity at a GMO shop (c_check_in_gmo_point). */
    public String quantityRaw = null;
    /** Order code that links the record to a purchase history entry; no column fills it here. */
    public String code = null;
}
