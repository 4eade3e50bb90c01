package app.model.point;

/**
 * One of the member's current point balances, as read from the CRM "search_current_point" API.
 * pointType "1" is regular points; every other type is a campaign's points.
 */
public class PointItem {
    /** c_current_point_point_type. */
    public String pointType;
    /** Remaining points, a decimal string (c_current_point_remaining_point). */
    public String point;
    /** Expiry date with "-" separators (c_current_point_expiration_date). */
    public String expireDate;
    /** Campaign name shown for campaign points (c_current_point_point_fair_message). */
    public String campaignName;
    /** Name shown for regular points; the screen falls back to a default when empty. */
    public String pointName;
    /** c_point_history_event_type_history; read but not shown. */
    public String eventTypeHistory;
}
