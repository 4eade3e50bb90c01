/*
 * Signs in to a Cognito user pool, posts the user id to a settings endpoint, stores the per-zone
 * values from the reply in the SDK_Setting preferences, then starts a filtered BLE scan through
 * the shared BeaconScanner. onPreExecute starts sign-in on the UI thread. doInBackground then
 * blocks in postData on the static authLatch until a sign-in outcome counts it down, so the
 * request uses whatever session UserPoolHolder then holds. After the request it writes fixed scan
 * preferences, registers itself as the scanner's listener, starts a timeout timer and the scan,
 * and returns 0 to onPostExecute, which passes it to the listener.
 */
package app.beacon;

import android.app.Activity;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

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
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import util.log.Logger;

public class ScanSetupTask extends AsyncTask<Long, Integer, Integer> implements BleScanCallback{
    /**
     * Used by onPreExecute, doInBackground and saveSettings for preferences, the user pool and the
     * scanner, so it must be non-null before execute.
     */
    public Activity activity;
    /**
     * Optional; when null, onPostExecute skips the callback.
     */
    public ResultListener listener;

    /**
     * Static with a count of 1, so the first sign-in result, success or failure, releases every
     * later await at once. Those later calls reuse whatever session UserPoolHolder holds then.
     */
    public static CountDownLatch authLatch = new CountDownLatch(1);
    /**
     * Shared by all instances of this task. onSuccess and onFailure are the only places that count
     * authLatch down.
     */
    public static AuthenticationHandler authHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
            String str = userSession.getIdToken().getJWTToken();
            // Stored before the count-down, so a thread released from await sees this session.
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
            // Resumes the sign-in; the outcome arrives in onSuccess or onFailure.
            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {

        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {}

        @Override
        public void onFailure(Exception exception) {
            String error = ("Sign-in failed : " + exception);
            // The session is left as it was, so postData returns 1 when no earlier session exists.
            authLatch.countDown();
        }
    };

    @Override
    public Integer doInBackground(Long... params) {
        JSONObject json = new JSONObject();
        try {
            // An empty params array throws ArrayIndexOutOfBoundsException here, which the
            // JSONException catch does not cover.
            json.put("user_id", params[0]);
            // Blocks on authLatch until sign-in started in onPreExecute ends, so the scan
            // below starts only after the request ends. Settings from the response are stored
            // before scanning begins.
            postData(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written after postData returns, in the same SDK_Setting file that saveSettings fills, so
        // these fixed keys are set whether or not the request succeeded.
        SharedPreferences settings = activity.getSharedPreferences("SDK_Setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("user_id", params[0]);
        editor.putString("uuid", "f03531ab-5703-49c0-97e0-d09914cc5893");
        editor.putString("name", "all");
        editor.putString("equipment", "0");
        editor.apply();
        Activity activity = this.activity;
        // Reuses the process-wide scanner when one exists, so a later run keeps its state and only
        // replaces its listener, timer and tracker.
        if (BeaconScanner.instance == null) {
            BeaconScanner.instance = new BeaconScanner(activity);
        }
        BeaconScanner scanner = BeaconScanner.instance;
        // The last task to run receives onReportPrepared; any earlier task stops getting reports.
        scanner.listener = this;
        // getBluetoothLeScanner returns null when Bluetooth is off; then no timer or scan starts,
        // but the tracker is still replaced and 0 is returned.
        BluetoothLeScanner bluetoothLeScanner = scanner.bluetoothAdapter.getBluetoothLeScanner();
        // setMatchMode exists only from API 23 (M), so older devices keep the default match mode;
        // both use low-latency scan mode.
        ScanSettings scanSettings = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new ScanSettings.Builder().setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                : new ScanSettings.Builder()).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        if (bluetoothLeScanner != null) {
            // The scan start counts as the last accepted reading, so the timeout runs 60 s from
            // here. Set before the timer starts, since the timer task fires at once (delay 0) and
            // then every 5000 ms.
            scanner.lastSeenMillis = System.currentTimeMillis();
            Timer timer = new Timer(false);
            timer.scheduleAtFixedRate(new ScanTimeoutTask(scanner, timer), 0L, 5000L);
            // The filter uses the scanner's serviceUuid, not the uuid just written to preferences.
            // Without hyphens it must give at least 16 bytes from hexToBytes, or the arraycopy
            // below throws.
            String uuid = scanner.serviceUuid;
            ArrayList<ScanFilter> filters = new ArrayList<>();
            // iBeacon manufacturer data (company id 76): only the 16-byte proximity UUID after the 2-byte prefix is matched
            byte[] manufacturerData = new byte[23];
            System.arraycopy(BeaconScanner.hexToBytes(uuid.replace("-", "")), 0, manufacturerData, 2, 16);
            // The mask must be as long as the data, 23 bytes. Its all-ones bytes cover indices 2 to 17, so the
            // 2 leading bytes and the last 5 may be anything.
            filters.add(new ScanFilter.Builder()
                    .setManufacturerData(76, manufacturerData,
                    new byte[]{0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0}).build());
            // Results go to scanner.scanCallback, not to this task; reports reach this task
            // through onReportPrepared.
            bluetoothLeScanner.startScan(filters, scanSettings, scanner.scanCallback);
        }
        // Replaced on every run, including when no scan was started.
        scanner.tracker = new BeaconTracker();

        // Always 0, whatever postData returned and whether a scan started.
        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (listener != null) {
            // Runs on the UI thread; result here is always 0.
            listener.onResult(result);
        }
    }

    public ScanSetupTask(Activity activity) {
        this.activity = activity;
    }

    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so sign-in for user "app" is already under
        // way when postData waits.
        UserPoolHolder.init(this.activity);
        UserPoolHolder.debug("app");
        UserPoolHolder.userPool.getUser("app").getSessionInBackground(authHandler);
    }

    /**
     * Sends postData as the JSON body with the session's ID token as Authorization. Returns 0 when
     * the body is sent and a 200 response's first line is read and passed to saveSettings; returns
     * 1 in every other case, such as a write error, any other status or a failed read of that line.
     */
    public Integer postData(String postData) {
        HttpURLConnection connection  = null;
        int result = 0;
        try {
            // Once the latch reaches zero it stays there, so later tasks return from await at
            // once.
            authLatch.await();
            // Null when no sign-in has succeeded yet, for example when the first attempt failed.
            if (UserPoolHolder.session == null) {
                return 1;
            }
            String jwtToken = UserPoolHolder.session.getIdToken().getJWTToken();
            URL url = new URL("https://api-gateway.example/prod/App-03");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            // The raw ID token is sent, with no scheme prefix.
            connection.setRequestProperty("Authorization", jwtToken);
            connection.setDoOutput(true);
            // A 10 s read timeout and a 20 s connect timeout; either expiry raises an IOException
            // that the outer catch turns into 1.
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
                    // A failing close throws IOException past the inner catch to the outer one,
                    // which sets 1.
                    os.close();
                }
            }

            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other code, even another 2xx, gives 1.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                result = 0;
                String line;
                try {
                    InputStream is = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                    BufferedReader br = new BufferedReader(isr);
                    // Only the first line is read, so the settings JSON must sit on one line.
                    line = br.readLine();
                    br.close();
                    isr.close();
                    is.close();
                    // saveSettings catches its own JSONException, so a reply it cannot parse still
                    // leaves result at 0.
                    saveSettings(line);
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

    /**
     * Reads five zone objects under "prm" and, unless enableLoad is stored as false, saves four
     * values per zone. Every lookup happens before apply, so one missing key throws JSONException,
     * nothing is saved and the method just returns.
     */
    public void saveSettings(String jsonString) {
        JSONObject hangerJson;
        JSONObject mirrorJson;
        JSONObject fittingJson;
        JSONObject entranceJson;
        JSONObject hanger2Json;
        try {
            JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("prm");
            hangerJson = jsonObject.getJSONObject("hanger");
            mirrorJson = jsonObject.getJSONObject("mirror");
            fittingJson = jsonObject.getJSONObject("fitting");
            entranceJson = jsonObject.getJSONObject("entrance");
            hanger2Json = jsonObject.getJSONObject("hanger2");
            SharedPreferences settings = activity.getSharedPreferences("SDK_Setting", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Defaults to true, so values load unless the flag was stored as false.
            if (settings.getBoolean("enableLoad",true)) {
                //rssi threshold
                int rssiHanger = hangerJson.getInt("threshold");
                int rssiMirror = mirrorJson.getInt("threshold");
                int rssiFitting = fittingJson.getInt("threshold");
                int rssiEntrance = entranceJson.getInt("threshold");
                int rssiHanger2 = hanger2Json.getInt("threshold");
                editor.putInt("rssiThresholdHanger", rssiHanger);
                editor.putInt("rssiThresholdMirror", rssiMirror);
                editor.putInt("rssiThresholdFitting", rssiFitting);
                editor.putInt("rssiThresholdEntrance", rssiEntrance);
                editor.putInt("rssiThresholdHanger2", rssiHanger2);
                //activeTimeRange
                long activeTimeRangeHanger = hangerJson.getLong("active_range") * 1000;
                long activeTimeRangeMirror = mirrorJson.getLong("active_range") * 1000;
                long activeTimeRangeFitting = fittingJson.getLong("active_range") * 1000;
                long activeTimeRangeEntrance = entranceJson.getLong("active_range") * 1000;
                long activeTimeRangeHanger2 = hanger2Json.getLong("active_range") * 1000;
                editor.putLong("activeTimeRangeHanger", activeTimeRangeHanger);
                editor.putLong("activeTimeRangeMirror", activeTimeRangeMirror);
                editor.putLong("activeTimeRangeFitting", activeTimeRangeFitting);
                editor.putLong("activeTimeRangeEntrance", activeTimeRangeEntrance);
                editor.putLong("activeTimeRangeHanger2", activeTimeRangeHanger2);
                //minimumActiveRange
                double minimumActiveRangeHanger = hangerJson.getDouble("minimum_range");
                double minimumActiveRangeMirror = mirrorJson.getDouble("minimum_range");
                double minimumActiveRangeFitting = fittingJson.getDouble("minimum_range");
                double minimumActiveRangeEntrance = entranceJson.getDouble("minimum_range");
                double minimumActiveRangeHanger2 = hanger2Json.getDouble("minimum_range");
                // SharedPreferences has no double type, so the raw IEEE 754 bits go in as a long;
                // readers need Double.longBitsToDouble. For example 1.5 is stored as
                // 0x3FF8000000000000.
                editor.putLong("minimumActiveRangeHanger", Double.doubleToRawLongBits(minimumActiveRangeHanger));
                editor.putLong("minimumActiveRangeMirror", Double.doubleToRawLongBits(minimumActiveRangeMirror));
                editor.putLong("minimumActiveRangeFitting", Double.doubleToRawLongBits(minimumActiveRangeFitting));
                editor.putLong("minimumActiveRangeEntrance", Double.doubleToRawLongBits(minimumActiveRangeEntrance));
                editor.putLong("minimumActiveRangeHanger2", Double.doubleToRawLongBits(minimumActiveRangeHanger2));
                //density
                double densityHanger = hangerJson.getDouble("density");
                double densityMirror = mirrorJson.getDouble("density");
                double densityFitting = fittingJson.getDouble("density");
                double densityEntrance = entranceJson.getDouble("density");
                double densityHanger2 = hanger2Json.getDouble("density");
                editor.putLong("densityHanger", Double.doubleToRawLongBits(densityHanger));
                editor.putLong("densityMirror", Double.doubleToRawLongBits(densityMirror));
                editor.putLong("densityFitting", Double.doubleToRawLongBits(densityFitting));
                editor.putLong("densityEntrance", Double.doubleToRawLongBits(densityEntrance));
                editor.putLong("densityHanger2", Double.doubleToRawLongBits(densityHanger2));
                // Reached only when every key in all five zones parsed.
                editor.apply();
            }
        } catch (JSONException e) {
            String error = e.toString();
        }
    }

    /**
     * The scanner's newest report, one text block per visit group; empty until the first one.
     */
    public ArrayList<String> lastReport = new ArrayList<>();

    /**
     * Keeps the scanner's report as lastReport and writes each block to the log. Called on the UI
     * thread after an accepted reading, and on the timer thread when the scan stops.
     */
    @Override
    public void onReportPrepared(ArrayList<String> report) {
        lastReport = report;
        for (String block : report) {
            Logger.log(BeaconScanner.tag(), block);
        }
    }

    /**
     * Receives the doInBackground result on the UI thread through onPostExecute.
     */
    abstract public static class ResultListener {
        abstract public void onResult(Integer result);
    }
}
