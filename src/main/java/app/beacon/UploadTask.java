/*
 * Uploads a JSON payload after Cognito sign-in. It stores the user id from the first element of
 * the payload's "info" array in the SDK_Setting preferences, then, unless enableUpload is false,
 * posts the whole object with the session's ID token. onPreExecute starts sign-in on the UI thread
 * and postData blocks on this class's static latch until any handler outcome other than the
 * credentials prompt counts it down. The reply is read but not used, and the task always returns
 * 0.
 */
package app.beacon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<JSONObject, String, Integer> {
    public Activity activity;

    /**
     * Separate from the setup task's latch, though both handlers write the same
     * UserPoolHolder.session. With a count of 1, every await after the first outcome returns at
     * once.
     */
    public static CountDownLatch authLatch = new CountDownLatch(1);
    public static AuthenticationHandler authHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            String str = userSession.getIdToken().getJWTToken();
            UserPoolHolder.session = userSession;
            authLatch.countDown();
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
            Locale.setDefault(Locale.US);
            if (userId != null) {
                UserPoolHolder.debug(userId);
            }
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(userId, "YOUR_USER_PASSWORD", null);
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            // Releases waiting uploads without a new session, so postData returns 1 unless one is
            // already held.
            authLatch.countDown();
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
            // Like getMFACode, this releases the latch without storing a session.
            authLatch.countDown();
        }

        @Override
        public void onFailure(Exception exception) {
            String error = ("Sign-in failed : " + exception);
            authLatch.countDown();
        }
    };

    @Override
    public Integer doInBackground(JSONObject... jsonObj) {
        // Only the first argument is used; an empty array throws before the try-catch can help.
        JSONObject json = jsonObj[0];
        try {
            JSONArray jsonArray = json.getJSONArray("info");
            // user_id may be a JSON number or string, but its text must parse as a long, else
            // NumberFormatException escapes the JSONException catch.
            long userId = Long.parseLong(jsonArray.getJSONObject(0).get("user_id").toString());
            SharedPreferences settings = this.activity.getSharedPreferences("SDK_Setting",Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("user_id", userId);
            // Saved before the enableUpload check, so the id is stored even when uploading is off.
            editor.apply();
            // Defaults to true, so uploading happens unless the flag was stored as false.
            if (settings.getBoolean("enableUpload", true)) {
                // Blocks on authLatch until the first sign-in attempt ends. Its return value is
                // ignored, so this task always returns 0.
                postData(json.toString());
            }
        } catch (JSONException e) {
            System.out.println(e.getMessage());
            String errMsg = String.format("json error %s",e.getMessage());
        }
        return 0;
    }

    @Override
    public void onPostExecute(Integer res) {
        super.onPostExecute(res);
    }

    public UploadTask(Activity activity) {
        this.activity = activity;
    }

    public void onPreExecute() {
        super.onPreExecute();
        UserPoolHolder.init(this.activity);
        UserPoolHolder.debug("app");
        UserPoolHolder.userPool.getUser("app").getSessionInBackground(authHandler);
    }

    /**
     * Same request flow as the setup task's postData, to a different endpoint. Returns 0 after a
     * 200 reply whose first line is read, and 1 for a null session, another status or an I/O
     * failure.
     */
    public final Integer postData(String postData) {
        HttpURLConnection connection  = null;
        int result = 0;
        try {
            authLatch.await();
            if (UserPoolHolder.session == null) {
                return 1;
            }
            String jwtToken = UserPoolHolder.session.getIdToken().getJWTToken();
            URL url = new URL("https://api-gateway.example/prod/App-01");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", jwtToken);
            connection.setDoOutput(true);
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(20000);

            connection.connect();
            OutputStream os = null;
            try {
                os = connection.getOutputStream();
                os.write(postData.getBytes());
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
                String error = e.toString();
                result = 1;
            } finally {
                if (os != null) {
                    os.close();
                }
            }

            int responseCode = connection.getResponseCode();
            // Only HTTP 200 gives 0.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                result = 0;
                String line;
                try {
                    InputStream is = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                    BufferedReader br = new BufferedReader(isr);
                    // The line is read and then dropped; a failed read still sets result to 1.
                    line = br.readLine();
                    br.close();
                    isr.close();
                    is.close();
                } catch (Exception e) {
                    String error = e.toString();
                    result = 1;
                }
            } else  {
                String erMsg = String.valueOf(responseCode);
                result = 1;
            }
        } catch (IOException|InterruptedException e) {
            e.printStackTrace();
            String error  = e.toString();
            result = 1;
        }finally {
            // close
            if (connection != null) {
                // Runs on every exit; connection is null only when the method ended before
                // openConnection.
                connection.disconnect();
            }
        }
        return result;
    }
}
