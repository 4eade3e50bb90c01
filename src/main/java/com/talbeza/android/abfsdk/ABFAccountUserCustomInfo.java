package com.talbeza.android.abfsdk;

import java.io.Serializable;

/**
 * One custom field of the user profile, sent under "customField" as
 * {keyName: {name, type, value, disable}}.
 */
public class ABFAccountUserCustomInfo implements Serializable {

    /**
     * Value type of a custom field and its text on the server. Unknown or missing text reads as
     * OTHER.
     */
    public enum ABFAccountUserCustomInfoType {
        ABF_ACCOUNT_USER_CUSTOM_INFO_TYPE_TEXT("text"),
        ABF_ACCOUNT_USER_CUSTOM_INFO_TYPE_NUMBER("number"),
        ABF_ACCOUNT_USER_CUSTOM_INFO_TYPE_DATE("date"),
        ABF_ACCOUNT_USER_CUSTOM_INFO_TYPE_OTHER("other");

        public final String typeString;

        ABFAccountUserCustomInfoType(String typeString) {
            this.typeString = typeString;
        }

        public static ABFAccountUserCustomInfoType fromString(String typeString) {
            for (ABFAccountUserCustomInfoType type : values()) {
                if (type.typeString.equals(typeString)) {
                    return type;
                }
            }
            return ABF_ACCOUNT_USER_CUSTOM_INFO_TYPE_OTHER;
        }

        public String toTypeString() {
            return typeString;
        }
    }

    public String keyName;
    public String name;
    public ABFAccountUserCustomInfoType type;
    public String value;
    public boolean disable;
}
