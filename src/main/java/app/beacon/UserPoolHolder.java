/*
 * Holds process-wide static state for a Cognito user pool: init creates the holder and the
 * CognitoUserPool in the fixed region on first use, and later calls return without changes.
 */
package app.beacon;

import android.content.Context;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.regions.Regions;

public class UserPoolHolder {

    public static UserPoolHolder instance = null;
    public static CognitoUserPool userPool = null;
    public static CognitoUserSession session = null;
    public static final Regions region = Regions.AP_NORTHEAST_1; // アジアパシフィック　東京

    public static void debug(String str){
    }

    public static void init(Context context){
        // Each field is created only while still null, so a call after a partial setup fills in
        // just the missing piece.
        if ( instance != null && userPool != null ){ // singleton instance
            return;
        }
        if ( instance == null )
            instance = new UserPoolHolder();

        if ( userPool == null){
            userPool = new CognitoUserPool(
                    context
                    , "YOUR_USER_POOL_ID"
                    , "YOUR_CLIENT_ID"
                    , null // クライアントシークレットなし
                    , region
            );
        }
    }
}
