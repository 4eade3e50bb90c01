package app.model.beacon;

import android.text.TextUtils;

import app.util.MonitoringException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reply of the CRM check-in call (api_id "regist_check_in"): the first record of
 * {@code <result><records><record><field><column/><value/></field>...}, with
 * c_check_in_result (0-3), c_check_in_add_stamp, c_check_in_add_point, c_check_in_fair,
 * c_check_in_stamp_kind, c_v_check_in_shop and c_check_in_regist_dtime.
 */
public class CheckInReply {

    /** Result code and amounts, as CheckInManager.sendBeacon reads them. */
    public BeaconResponse response = new BeaconResponse();
    /** Stamp kind of this check-in; empty or null means the default kind. */
    public String stampKind;
    /** Shop of the check-in. */
    public String shop;
    /** Time of the check-in. */
    public String registDate;

    /**
     * Reads the first record. A reply without a result code (no record, an error document, a
     * broken document) is a check-in error.
     *
     * @throws MonitoringException with CHECK_IN_ERROR when no result code was found
     */
    public static CheckInReply parse(XmlPullParser xpp) throws MonitoringException {
        Map<String, String> values = firstRecord(xpp);
        CheckInReply reply = new CheckInReply();
        reply.response.errorCode = values.get("c_check_in_result");
        reply.response.addStamp = values.get("c_check_in_add_stamp");
        reply.response.addPoint = values.get("c_check_in_add_point");
        reply.response.fairStamp = values.get("c_check_in_fair");
        reply.stampKind = values.get("c_check_in_stamp_kind");
        reply.shop = values.get("c_v_check_in_shop");
        reply.registDate = values.get("c_check_in_regist_dtime");
        if (TextUtils.isEmpty(reply.response.errorCode)) {
            throw new MonitoringException(MonitoringException.ErrorCode.CHECK_IN_ERROR);
        }
        return reply;
    }

    /**
     * Column name to value of the first record (depth 3), its fields at depth 5. Empty when there
     * is no record; a broken document keeps what was read before the break.
     */
    public static Map<String, String> firstRecord(XmlPullParser xpp) {
        Map<String, String> values = new HashMap<>();
        int records = 0;
        String column = null;
        try {
            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && records <= 1) {
                if (event == XmlPullParser.START_TAG) {
                    int depth = xpp.getDepth();
                    String tag = xpp.getName();
                    if (depth == 3 && tag.equalsIgnoreCase("record")) {
                        records++;
                    } else if (depth == 5 && records == 1) {
                        if (tag.equalsIgnoreCase("column")) {
                            column = xpp.nextText();
                        } else if (tag.equalsIgnoreCase("value") && column != null) {
                            values.put(column, xpp.nextText());
                        }
                    }
                }
                event = xpp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            n.a.a.b("check-in reply: " + e);
        }
        return values;
    }
}
