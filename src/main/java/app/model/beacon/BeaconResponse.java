package app.model.beacon;

/**
 * Server answer to a beacon check-in. errorCode "0" is a check-in with stamps and points, "1" and
 * "2" are refusals, "3" a check-in without details; the amounts are decimal strings and may be
 * empty.
 */
public class BeaconResponse {
    public String errorCode;
    /** Stamps added by this check-in. */
    public String addStamp;
    /** Points added by this check-in. */
    public String addPoint;
    /** Fair (campaign) stamps, logged only. */
    public String fairStamp;
}
