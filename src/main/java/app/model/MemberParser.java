/*
 * Turns a member reply made of column/value pairs into a MemberInfo, though two of the columns are
 * written to the object from HistoryManager.getInstance() instead. The parse loop skips start tags
 * at depths 2 to 4. At depth 5 a column element picks a MemberColumn by its text, and the next
 * value element is stored in the field that column maps to. The chosen column is kept in a field
 * between the two tags, so each value must follow its column. Parsing ends when the depth-1 result
 * element closes or at the document end, and a parse or read error is printed before the partly
 * filled MemberInfo is returned.
 */
package app.model;

import android.text.TextUtils;

import app.data.HistoryManager;
import app.member.MemberInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MemberParser {

    /**
     * Links each known column name to a constant; UNKNOWN is the fallback when no lookupKey
     * matches, and values under it are dropped.
     */
    public enum MemberColumn {
        UNKNOWN("unknown"),
        NAME("c_name0"),
        NUMBER("c_loginId"),
        NET_POINT("c_netPoint"),
        POINT_EXPIRE("c_netPointExpireDtime"),
        USER_RANK("c_userRank"),
        RATE("c_rate"),
        STAMP_EXPIRE("c_stampExpireDtime"),
        PHOTO_URI("c_self_photo_uri"),
        /**
         * Both photo keys write the photo URI (memberInfo.lastName), so whichever of the two comes
         * later in the document wins.
         */
        PHOTO_URI_1("1.c_self_photo_uri"),
        LAST_PURCHASE_DTIME("c_lastPurchaseDtime"),
        STAMP_MODIFY_DTIME("c_stampModifyDtime"),
        SEX("c_sex"),
        BIRTHDAY("c_birthday"),
        HEIGHT("c_height"),
        INSEAM("c_inseam"),
        SHOESIZE("c_shoeSize"),
        FAVORITE_SHOP_CODE("c_v_favoriteShopCode"),
        NAME_KANA("c_nameKana0"),
        EMAIL("c_email"),
        EMAIL_STATUS("c_emailStatus"),
        EMAIL_SUBSCRIBE_FLAG("c_emailSubscribeFlag"),
        LOGIN_PASSWORD("c_loginPassword"),
        ZIPCODE("c_zip0Code"),
        PREFECTURE("c_prefecture0"),
        ADDRESS("c_address0"),
        ADDRESS_DETAIL("c_addressDetail0"),
        TEL("c_tel0"),
        CREDIT_CARD_STATUS("c_creditCardStatus"),
        NEXY_TOTTAL_PURCHASE("c_v_nextTotalPurchase"),
        ENTRY_DATE("c_entryDate"),
        AGE("c_v_age"),
        TOTAL_PURCHASE("c_totalPurchase"),
        STYLIST_ADM_MEMBER_LOGIN_ID("c_stylistAdmMemberLoginId"),
        STAMP("c_stamp");

        /**
         * Compared with the column text ignoring case; the constant's own name is never matched.
         */
        public final String lookupKey;

        MemberColumn(final String key) {
            lookupKey = key;
        }
    }

    /**
     * The column picked by the latest depth-5 column tag; it is not cleared after a value, so a
     * value with no column tag of its own is stored under the previous column.
     */
    public MemberColumn column = MemberColumn.UNKNOWN;
    /**
     * Created afresh by each parse call, which also returns it.
     */
    public MemberInfo memberInfo = null;
    /**
     * Set from HistoryManager.getInstance() on each parse; LAST_PURCHASE_DTIME goes to its label
     * and STAMP_MODIFY_DTIME to its code, so callers read those two values from there and not from
     * the MemberInfo.
     */
    public HistoryManager meta = null;

    public MemberInfo parse(XmlPullParser parser) {
        memberInfo = new MemberInfo();
        meta = HistoryManager.getInstance();
        try {
            int eventType = parser.getEventType();
            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                int tagDepth;
                String name;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        tagDepth = parser.getDepth();
                        // Start tags at depths 2 to 4 carry nothing read here, so they are
                        // skipped; the loop's next() still walks into their children at depth 5.
                        if (tagDepth == 2)
                            break;
                        if (tagDepth == 3)
                            break;
                        if (tagDepth == 4)
                            break;
                        if (tagDepth == 5) {
                            if (name.equalsIgnoreCase("column")) {
                                final String columnName = parser.nextText();
                                // Reset before the lookup so an unmatched column name leaves
                                // UNKNOWN, and its value is discarded rather than written into the
                                // previous column's field.
                                column = MemberColumn.UNKNOWN;
                                // Linear scan over the constants that stops at the first key
                                // matching ignoring case; for example, the text c_loginid picks
                                // NUMBER.
                                for (MemberColumn c : MemberColumn.values()) {
                                    // 大文字/小文字は区別しない
                                    if (columnName.equalsIgnoreCase(c.lookupKey)) {
                                        column = c;
                                        break;
                                    }
                                }
                            }
                            // A plain if is enough here: after the column branch the name is still
                            // column, so this branch cannot also run for the same tag.
                            if (name.equalsIgnoreCase("value")) {
                                final String valueText = parser.nextText();
                                // Example: the pair column c_netPoint, value 120 picks NET_POINT
                                // and sets memberInfo.cardNumber to the text 120.
                                switch (column) {
                                    // The MemberInfo field names do not follow the column names;
                                    // each column goes to the field the screens read it from.
                                    case NAME:
                                        memberInfo.memberId = valueText;
                                        break;
                                    case NUMBER:
                                        memberInfo.referralCode = valueText;
                                        break;
                                    case NET_POINT:
                                        memberInfo.cardNumber = valueText;
                                        break;
                                    case POINT_EXPIRE:
                                        memberInfo.cardType = valueText;
                                        break;
                                    case USER_RANK:
                                        memberInfo.issueDate = valueText;
                                        break;
                                    case RATE:
                                        memberInfo.expireDate = valueText;
                                        break;
                                    case STAMP_EXPIRE:
                                        memberInfo.stampExpire = valueText;
                                        break;
                                    case PHOTO_URI_1:
                                    case PHOTO_URI:
                                        memberInfo.lastName = valueText;
                                        break;
                                    case LAST_PURCHASE_DTIME:
                                        meta.label = valueText;
                                        break;
                                    case STAMP_MODIFY_DTIME:
                                        meta.code = valueText;
                                        break;
                                    case SEX:
                                        memberInfo.firstName = valueText;
                                        break;
                                    case BIRTHDAY:
                                        memberInfo.kanaName = valueText;
                                        break;
                                    case HEIGHT:
                                        memberInfo.height = valueText;
                                        break;
                                    case INSEAM:
                                        memberInfo.inseam = valueText;
                                        break;
                                    case SHOESIZE:
                                        memberInfo.shoeSize = valueText;
                                        break;
                                    case FAVORITE_SHOP_CODE:
                                        memberInfo.street = valueText;
                                        break;
                                    case NAME_KANA:
                                        memberInfo.loginId = valueText;
                                        break;
                                    case EMAIL:
                                        memberInfo.email = valueText;
                                        break;
                                    case EMAIL_STATUS:
                                        // The raw status text is passed on unchanged; MemberInfo
                                        // decides how to read it.
                                        memberInfo.setConfirmState(valueText);
                                        break;
                                    case EMAIL_SUBSCRIBE_FLAG:
                                        memberInfo.setSmsAgreed(valueText);
                                        break;
                                    case LOGIN_PASSWORD:
                                        memberInfo.nickName = valueText;
                                        break;
                                    case ZIPCODE:
                                        memberInfo.birthday = valueText;
                                        break;
                                    case PREFECTURE:
                                        memberInfo.gender = valueText;
                                        break;
                                    case ADDRESS:
                                        memberInfo.job = valueText;
                                        break;
                                    case ADDRESS_DETAIL:
                                        memberInfo.address = valueText;
                                        break;
                                    case TEL:
                                        memberInfo.zipCode = valueText;
                                        break;
                                    case CREDIT_CARD_STATUS:
                                        // Turns the credit card status text into a registration
                                        // state; setRegisteredFlag decides which texts count as
                                        // registered.
                                        setRegisteredFlag(valueText);
                                        break;
                                    case NEXY_TOTTAL_PURCHASE:
                                        memberInfo.building = valueText;
                                        break;
                                    case ENTRY_DATE:
                                        memberInfo.mobileNumber = valueText;
                                        break;
                                    case AGE:
                                        memberInfo.occupation = valueText;
                                        break;
                                    case TOTAL_PURCHASE:
                                        memberInfo.company = valueText;
                                        break;
                                    case STYLIST_ADM_MEMBER_LOGIN_ID:
                                        memberInfo.remark = valueText;
                                        break;
                                    case STAMP:
                                        memberInfo.stampCount = valueText;
                                        break;

                                    case UNKNOWN:
                                    default:
                                        break;

                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // At END_TAG, getDepth is the depth of the element being closed, so only
                        // the root result element ends the loop; a nested result element does not.
                        if (name.equalsIgnoreCase("result")
                                && parser.getDepth() == 1) {
                            done = true;
                        }
                        break;
                    default:
                        break;
                }
                // next() runs after every event, including after nextText has left the parser on a
                // value's end tag.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned even when parsing stopped on an exception, so fields after the failure point
        // keep whatever MemberInfo starts them with.
        return memberInfo;
    }
    /**
     * Reads memberInfo, so it needs a parse call first, since memberInfo is null before that.
     * Null, empty and 0 give UNREGISTERED, and any other text gives REGISTERED: for example, 1 and
     * 00 both count as registered.
     */
    public void setRegisteredFlag(String flag) {
        memberInfo.registrationState = (TextUtils.isEmpty(flag) || flag.equals("0"))
                ? MemberInfo.RegistrationState.UNREGISTERED
                : MemberInfo.RegistrationState.REGISTERED;
    }
}
