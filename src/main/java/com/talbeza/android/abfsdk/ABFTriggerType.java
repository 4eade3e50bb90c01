/*
 * Maps the "beacon" and "gps" trigger strings to constants; getType does a linear match and
 * returns null when no value matches.
 */
package com.talbeza.android.abfsdk;

public enum ABFTriggerType {
    ABF_TRIGGER_TYPE_BEACON("beacon"),
    ABF_TRIGGER_TYPE_GPS("gps"),
    ;
    ABFTriggerType(String value) {
        this.value = value;
    }

    /**
     * The argument must not be null, because value.equals is called on it.
     */
    public static ABFTriggerType getType(String value) {
        for (ABFTriggerType type : ABFTriggerType.values()) {
            if (value.equals(type.value)) {
                return type;
            }
        }
        return null;
    }

    public String value;
}
