package com.talbeza.android.abfsdk;

/**
 * Actions reported to the server through /users/action.
 */
public enum ABFActionType {
    /** The user opened a local notification. */
    ABF_ACTION_COMMAND_OPENPUSH("openpush");

    public final String value;

    ABFActionType(String value) {
        this.value = value;
    }

    /**
     * Returns the text sent as "action" for the given type.
     */
    public static String getActionTypeString(ABFActionType type) {
        return type.value;
    }
}
