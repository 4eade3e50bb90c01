/*
 * Holds one detail entry of a contents item parsed from JSON: the item name, a key, a type, and a
 * value whose Java class depends on the type. loadFromJson fills the fields. It maps the type
 * label through the nested enum and converts NUMBER values to Long and JSON values to JSONObject.
 * writeReplace and readResolve carry a JSONObject value through Java serialization as its text and
 * parse it back when reading.
 */
package com.talbeza.android.abfsdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ABFContentsItemDetail implements Serializable {
    // サブアイテムのType定義
    public enum ABFItemDetailType {
        ABF_ITEM_DETAIL_TYPE_TEXT("TEXT"),
        ABF_ITEM_DETAIL_TYPE_TEXTBOX("TEXTBOX"),
        ABF_ITEM_DETAIL_TYPE_NUMBER("NUMBER"),
        ABF_ITEM_DETAIL_TYPE_IMG("IMG"),
        ABF_ITEM_DETAIL_TYPE_FILE("FILE"),
        ABF_ITEM_DETAIL_TYPE_EXTERNAL_IMG("EXTERNAL_IMG"),
        ABF_ITEM_DETAIL_TYPE_LINK("LINK"),
        ABF_ITEM_DETAIL_TYPE_DATE("DATE"),
        ABF_ITEM_DETAIL_TYPE_JSON("JSON"),
        ABF_ITEM_DETAIL_TYPE_OTHER("OTHER");

        public String label;
        ABFItemDetailType(String label) { this.label = label; }

        /**
         * Compares label exactly, including case, with each constant's label. An unmatched label
         * such as "text" gives OTHER rather than null. label must not be null, which loadFromJson
         * checks before calling.
         */
        public static ABFItemDetailType fromLabel(String label) {
            ABFItemDetailType type;
            for (ABFItemDetailType t : values()) {
                if (label.equals(t.label)) {
                    type = t;
                    return type;
                }
            }
            type = ABF_ITEM_DETAIL_TYPE_OTHER;
            return type;
        }
    }
    public String itemName;
    public String key;
    public ABFItemDetailType type;
    /**
     * Holds a Long for NUMBER and a JSONObject, or the string "{}" after a parse failure, for
     * JSON. Other types keep the raw value from AbfUtils.getJsonValue, and it is null when the
     * value is absent or of an unexpected class.
     */
    public Object value;

    public ABFContentsItemDetail() {
        super();
    }

    public void loadFromJson(JSONObject itemDetailObject, String itemName) {
        this.itemName = itemName;
        this.key = AbfUtils.getJsonString(itemDetailObject, "key");

        String typeStr = AbfUtils.getJsonString(itemDetailObject, "type");
        if (typeStr != null) {
            this.type = ABFItemDetailType.fromLabel(typeStr);
        } else {
            this.type = ABFItemDetailType.ABF_ITEM_DETAIL_TYPE_OTHER;
        }

        // Only NUMBER and JSON values are converted and every other type keeps the raw value. A
        // null value skips the switch and is stored as null.
        Object objValue = AbfUtils.getJsonValue(itemDetailObject, "value");
        if (objValue != null) {
            switch (this.type) {
                case ABF_ITEM_DETAIL_TYPE_NUMBER: {
                    AbfLog.verbose("ABF_ITEM_DETAIL_TYPE_NUMBER: class=[%s]", objValue.getClass().toString());
                    if (objValue instanceof String) {
                        // A numeric string such as "42" becomes 42L. An Integer goes through its
                        // text form, so 7 also becomes 7L.
                        objValue = Long.valueOf((String)objValue);
                    } else if (objValue instanceof Integer) {
                        objValue = Long.valueOf(objValue.toString());
                    } else if (objValue instanceof Long) {
                        // do nothing
                    } else {
                        AbfLog.error("ABF_ITEM_DETAIL_TYPE_NUMBER: unknown type of value");
                        objValue = null;
                    }
                }
                break;
                case ABF_ITEM_DETAIL_TYPE_JSON: {
                    AbfLog.verbose("ABF_ITEM_DETAIL_TYPE_JSON: class=[%s]", objValue.getClass().toString());
                    if (objValue instanceof String) {
                        try {
                            objValue = new JSONObject((String) objValue);
                        } catch (JSONException e) {
                            AbfLog.error("JSON serialize failed [%s]", e.toString());
                            // A malformed string is replaced by the text "{}", so value stays a
                            // String here until a serialization round trip, where readResolve
                            // parses it into an empty JSONObject.
                            objValue = "{}";
                        }
                    } else if (objValue instanceof JSONObject) {
                        // do nothing
                    } else {
                        AbfLog.error("ABF_ITEM_DETAIL_TYPE_JSON: unknown type of value");
                        objValue = null;
                    }
                }
                break;
            }
        }
        this.value = objValue;
    }

    /**
     * org.json's JSONObject is not Serializable. When value holds one, a copy with the value as
     * JSON text is written in its place; any other value writes this object unchanged.
     */
    private Object writeReplace() {
        if (!(this.value instanceof JSONObject)) {
            return this;
        }
        ABFContentsItemDetail copy = new ABFContentsItemDetail();
        copy.itemName = this.itemName;
        copy.key = this.key;
        copy.type = this.type;
        copy.value = this.value.toString();
        return copy;
    }

    /**
     * Reverses writeReplace on the reading side: a JSON-typed string value is parsed back to a
     * JSONObject, and a string that fails to parse is kept as it is.
     */
    private Object readResolve() {
        if (this.type == ABFItemDetailType.ABF_ITEM_DETAIL_TYPE_JSON && this.value instanceof String) {
            try {
                this.value = new JSONObject((String) this.value);
            } catch (JSONException e) {
                // keep the String value
            }
        }
        return this;
    }
}
