/*
 * Static helpers shared across the SDK. They resolve and store the server host through PrefsStore
 * and build request URLs from it. They also make request ids and a user-agent string, do JSON
 * lookups that return a null or empty value on failure, and give labels for proximity codes.
 * setServerHost writes the host under "ABF_ServerHostName", and every URL builder reads it back
 * through getServerHostName, so setting it first changes where later requests go; with nothing
 * stored, the production host is used.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbfUtils {

  /**
   * Whether stand-alone mode (monitoring beacon regions the app passes in, without the server) is
   * available; startMonitoringWithBeaconRegions checks it.
   */
  public static boolean isEnabled() {
    return true;
  }

  /**
   * True while the lifecycle tracker reports the app as not in the background.
   */
  public static boolean isDisabled(Context appContext) {
    return !ActivityLifecycleTracker.getInstance(appContext).isInBackground();
  }

  public static boolean isOreoOrLater() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
  }

  public static String getServerHostName(Context appContext) {
    String hostName = PrefsStore.getPrefString(appContext, "ABF_ServerHostName");
    // TextUtils.isEmpty covers both a missing (null) and an empty stored value, so either falls
    // back to the production host.
    return TextUtils.isEmpty(hostName)? "https://www.server.example" : hostName;
  }

  public static void setServerHost(Context appContext, ABFSDKPrivate.ABFServerId serverID) {
    String hostURL;
    // TEST and DEVELOPMENT share the plain-HTTP staging host, STAGING uses HTTPS, and any other id
    // gets the default host.
    switch (serverID) {
      case ABF_SERVER_ID_TEST:
        // fall through
      case ABF_SERVER_ID_DEVELOPMENT:
        hostURL = "http://staging.server.example";
        break;
      case ABF_SERVER_ID_STAGING:
        hostURL = "https://staging.server.example";
        break;
      default:
        hostURL = "https://www.server.example";
        break;
    }
    AbfLog.debug("ABF Server : %s", hostURL);
    // store server name of each
    PrefsStore.putPrefString(appContext, "ABF_ServerHostName", hostURL);
  }

  /**
   * The context string is appended as is, so it must bring its own leading "/", e.g. "/x" gives
   * host + "/x".
   */
  public static String buildUrl(Context appContext, String context) {
    return getServerHostName(appContext) + context;
  }

  /**
   * Group-scoped URL: host + "/" + groupId + segment, e.g. group "g1" and "/campaign" give
   * host + "/g1/campaign". The segment brings its own leading "/" and query, if any.
   */
  public static String buildUrl(Context appContext, String groupId, String segment) {
    return getServerHostName(appContext) + "/" + groupId + segment;
  }

  /**
   * Only the path gets a "/" in front; the query is appended unchanged, so it must carry its own
   * "?" when one is needed.
   */
  public static String buildUrlFromSegments(Context appContext, String path, String query) {
    return getServerHostName(appContext) + "/" + path + query;
  }

  public static String modItemId(String id) {
    return String.format("%s%s", "mod-item-", id);
  }

  /**
   * The division happens on the long millisecond count before the cast, so fractions are dropped:
   * 1500 ms gives 1.0.
   */
  public static Double toUnixSeconds(Date date) { return (double)(date.getTime() / 1000); }

  public static String createRequestId() {
    // format: timestamp(17字) + random(15字) = 32字
    final int randomStringLength = 15;

    StringBuilder requestID = new StringBuilder();
    // The timestamp uses the device's default time zone, so two ids made in the same millisecond
    // differ only through the 15 letters drawn from 52.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
    Date date = new Date();
    requestID.append(sdf.format(date));

    String randomChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    requestID.append(randomString(randomChars, randomStringLength));

    String idString = requestID.toString();
    AbfLog.debug("create RequestID " + idString);
    return idString;
  }

  
  public static String getSdkIdentifier() {
    return String.format("%s%s", "abfsdk_android_", "3140");
  }

  public static int randomInt() {
    // A new Random is created on each call.
    Random random = new Random();
    return random.nextInt();
  }

  public static String randomString(String chars, int length) {
    StringBuilder stringBuilder = new StringBuilder(length);

    for (int i = 0; i < length; ++i) {
      // Math.random() is in [0, 1), so the index always falls in 0..chars.length()-1; with an
      // empty chars string the index is 0 and substring(0, 1) throws.
      int multipliedChars = (int)Math.floor(Math.random() * chars.length());
      stringBuilder.append(chars.substring(multipliedChars, multipliedChars + 1));
    }
    return stringBuilder.toString();
  }

  public static String urlEncode(String str) {
    String str2 = null;
    try {
      str2 = URLEncoder.encode(str, "utf-8");
    } catch (UnsupportedEncodingException e) {
      // On this path str2 stays null, so callers get null back, not an exception.
      AbfLog.error("URL encode error: [%s]", str);
    }
    AbfLog.debug("URL encode [%s] -> [%s]", str, str2);
    return str2;
  }

  public static String buildUserAgent(Context context) {
    String userAgent = System.getProperty("http.agent");
    // Returns null when the system "http.agent" property is missing or empty, or when the package
    // lookup fails. Otherwise it appends "ABFSDK", the SDK number, the package name, the version
    // code and the version name.
    if (userAgent != null && !"".equals(userAgent)) {
      try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), PackageManager.GET_META_DATA);
        userAgent = String.format("%s ABFSDK %s %s %s %s",
          userAgent, "3140", packageInfo.packageName,
          packageInfo.versionCode, packageInfo.versionName);
        return userAgent;
      } catch (PackageManager.NameNotFoundException e) {
        AbfLog.error("create UserAgent error.", e);
      }
    }
    return null;
  }

  public static String getJsonString(JSONObject obj, String key) {
    try {
      return obj.getString(key);
    } catch (JSONException e) {
      AbfLog.error("could not found key", e);
      // Unlike the sibling lookups, a missing key yields "" rather than null, so callers cannot
      // tell it apart from a stored empty string.
      return "";
    }
  }

  public static Object getJsonValue(JSONObject obj, String key) {
    try {
      return obj.get(key);
    } catch (JSONException e) {
      AbfLog.error("could not found key", e);
      return null;
    }
  }

  public static JSONArray getJsonArray(JSONObject obj, String key) {
    try {
      return obj.getJSONArray(key);
    } catch (JSONException e) {
      AbfLog.error("could not found key", e);
      return null;
    }
  }

  public static JSONObject getJsonObject(JSONObject obj, String key) {
    try {
      return obj.getJSONObject(key);
    } catch (JSONException e) {
      AbfLog.error("could not found key", e);
      return null;
    }
  }

  public static String proximityToString(int proximityValue) {
    String proximity = "Unknown";
    // Only codes 1 to 3 get a label; 0 or any other value reads "Unknown".
    switch (proximityValue) {
      case 1:
        proximity = "Immediate";
        break;
      case 2:
        proximity = "Near";
        break;
      case 3:
        proximity = "Far";
        break;
    }
    return proximity;
  }
}
