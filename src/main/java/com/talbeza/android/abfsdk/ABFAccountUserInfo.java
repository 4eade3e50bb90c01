package com.talbeza.android.abfsdk;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Profile of the logged-in (pseudo) user, read by ABFSDK.getAccountUserInfo and sent by
 * ABFSDK.setAccountUserInfo to /account/userinfo. Birth date parts are kept as text; month and day
 * are sent as two digits.
 */
public class ABFAccountUserInfo implements Serializable {
    public String userId;
    /** Server id of the user-info record ("_id"). */
    public String userInfoId;
    public String gender;
    public String yearOfBirth;
    public String monthOfBirth;
    public String dayOfBirth;
    /** Custom fields, keyed on the server by each entry's keyName. */
    public ArrayList<ABFAccountUserCustomInfo> customInfos;
}
