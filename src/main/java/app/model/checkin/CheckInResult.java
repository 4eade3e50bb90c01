package app.model.checkin;

/**
 * Outcome of a completed check-in as shown to the member: the notification, the end-of-check-in
 * broadcast and the pending banner all carry these fields.
 */
public class CheckInResult {
    /** Points added, as a decimal string. */
    public String point;
    /** Stamps added, as a decimal string. */
    public String stamp;
    /** Stamp kind, as a decimal string. */
    public String kind;
    /** Text of the notification and banner. */
    public String message;
    /** Name of the shop checked in at; empty when unknown. */
    public String shopName;
}
