package com.talbeza.android.abfsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import e.c.b.b;
import e.c.b.d_2;
import e.c.b.j_2;
import e.c.b.l_2;
import e.c.b.n_2;
import e.c.b.o;
import e.c.b.p;
import e.c.b.u;
import e.c.b.w.k_2;
import e.c.b.w.l_2;
import e.c.b.w.m_2;

/**
 * Builds and queues the SDK's server requests. Every request shares one retry policy and reports
 * back through the callback types below.
 */
public class RequestManager {
  public static RequestManager instance = null;
  public final Context context;
  public final o requestQueue;
  public final d_2 retryPolicy;

  public RequestManager(Context context) {
    this.context = context;
    requestQueue = d.x.a.s(this.context);
    // 80000 ms timeout, 2 retries, backoff multiplier 1.0
    retryPolicy = new d_2(80000, 2, 1.0F);
  }

  /**
   * Only the first call creates the instance; later calls return it and ignore their context
   * argument.
   */
  public static RequestManager getInstance(Context context) {
    if (instance == null) {
      instance = new RequestManager(context);
    }
    return instance;
  }

  /**
   * A null session key makes every session-based call return without queuing or calling back. For
   * most calls the group ID becomes part of the URL.
   */
  public interface SessionProvider {
    String getSessionKey();
    String getGroupID();
  }

  /**
   * On success errorResult is null; on failure the result arguments are null.
   */
  public interface PairResultCallback<E, T, R> {
    R onResult(E errorResult, T successResult);
  }

  public interface TripleResultCallback<E, T, U, R> {
    R onResult(E errorResult, T successResult1, U successResult2);
  }

  public interface ResultCallback2<E, R> {
    R onResult(E errorResult);
  }

  /**
   * Sends parameters to segment under the session's group. callback may be null.
   */
  public void postJsonToGroup(final SessionProvider sessionProvider, final String segment, final JSONObject parameters, final PairResultCallback<u, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    // With no session key nothing is queued and the callback is never called; the same holds in
    // every session-based method below.
    if (sessionKey == null) {
      return;
    }
    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, segment);

    n_2<JSONObject> request = new l_2(1, url, parameters, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        // sessionKey was read when the request was built, so a queued or retried request keeps
        // sending that value even if the provider's key changes later. Because it is put after the
        // base headers, it replaces any base Authorization value.
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        // Without a user agent, any base User-Agent value is kept as it is.
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);
  }

  /**
   * The URL is built from rootSegment and subPath; the group ID is not used.
   */
  public void postJsonWithSubpath(final SessionProvider sessionProvider, final String rootSegment, final String subPath, final JSONObject parameters, final PairResultCallback<u, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String url = AbfUtils.buildUrl(context, rootSegment, subPath);

    n_2<JSONObject> request = new l_2(1, url, parameters, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);
  }

  /**
   * No session is needed here: no Authorization header is added, and the URL is built from segment
   * alone.
   */
  public void postJson(String segment, final JSONObject parameters, final PairResultCallback<u, JSONObject, Void> callback) {
    String url = AbfUtils.buildUrl(context, segment);

    n_2<JSONObject> request = new l_2(1, url, parameters, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);
  }

  public void putJsonWithSession(final SessionProvider sessionProvider, final String segment, final JSONObject parameters, final PairResultCallback<u, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, segment);
    // The body is the string form of parameters, taken once when the request is built. parameters
    // must not be null, and later changes to the object are not sent.
    n_2<JSONObject> request = new JsonResponseRequest(1, url, parameters.toString(), new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);
  }

  public void fetchJsonArray(final SessionProvider sessionProvider, final String segment, final PairResultCallback<u, JSONArray, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, segment);
    n_2<JSONArray> request = new k_2(url, new p.b<JSONArray>() {
      @Override
      public void onResponse(JSONArray response) {
        AbfLog.info("Response: " + response);
        // callback is invoked here without a null check, so it must not be null. The same applies
        // wherever a callback is called directly below.
        callback.onResult(null, response);
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);
  }

  public void fetchBitmap(final SessionProvider sessionProvider, String url, final PairResultCallback<u, Bitmap, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    // The url is used as given rather than built with AbfUtils.buildUrl; the session key only
    // decides whether the request is queued. RGB_565 stores 2 bytes per pixel with no alpha, so a
    // 100x100 image takes 20,000 bytes and transparency is lost.
    n_2<Bitmap> request = new e.c.b.w.j_2(url, new p.b<Bitmap>() {
      @Override
      public void onResponse(Bitmap response) {
        callback.onResult(null, response);
      }},
      /* 0, 0: no maximum width or height */
      0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Rsponse Error: " + error);
        callback.onResult(error, null);
      }});
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);

  }

  /**
   * Each map's keys become field names. Only "uTimestamp" is converted to a number; every other
   * value is sent as a string.
   */
  public void uploadUserList(final SessionProvider sessionProvider, final Collection<HashMap<String,String>> userList, final ResultCallback2<u, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }

    // Each map becomes one object in "list", in the iteration order of userList. An empty
    // collection still sends an empty list.
    JSONArray array = new JSONArray();
    for (HashMap<String,String> item : userList) {
      JSONObject jsonObj = new JSONObject();
      Set<String> pair = item.keySet();
      for (String key : pair) {
        String value = item.get(key);
        try {
          /* Convert timestamp from string to double for JSONObject */
          if ("uTimestamp".equals(key)) {
            // A malformed number throws NumberFormatException. "NaN" parses, but JSONObject
            // rejects a non-finite double with JSONException. Either way only this key is dropped,
            // and the rest of the entry is still sent. Example: "1.5E9" is sent as the number
            // 1500000000.0.
            double numVal = Double.valueOf(value).doubleValue();
            jsonObj.put(key, numVal);
          } else {
            // A null value leaves the key out, since org.json removes a key that is put with null.
            jsonObj.put(key, value);
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      array.put(jsonObj);
    }
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("list", array);
      // This always yields "abfsdk_android_3140". The same string is built into each body below.
      jsonObject.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, "/users/list");
    n_2<JSONObject> request = new l_2(1, url, jsonObject, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null);
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);
  }

  /**
   * The verb is chosen by method; parameters are sent for either verb.
   */
  public void updateUserInfo(final SessionProvider sessionProvider, final String segment, final JSONObject parameters, final String method, final PairResultCallback<u, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    // 0: GET, 2: PUT
    int requestMethod = 0;
    // Matching is exact and case-sensitive, so any other value, "put" included, keeps code 0.
    // method must not be null.
    if (method.equals("PUT")) {
      requestMethod = 2;
    } else if (method.equals("GET")) {
      requestMethod = 0;
    }
    // Here segment takes the place other calls give to the group ID, and the path is fixed.
    String url = AbfUtils.buildUrl(context, segment, "/account/userinfo");
    n_2<JSONObject> request = new l_2(requestMethod, url, parameters, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);
  }

  public void sendBeaconCampaign(final SessionProvider sessionProvider, ABFBeaconData beaconInfo, String pushType, String requestID, Double lon, Double lat, final PairResultCallback<u, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("type", "beacon");

      // When beaconInfo is present, major and minor are always sent. A null UUID only leaves the
      // UUID key out.
      if (null != beaconInfo) {
        if (null != beaconInfo.UUID) {
          jsonObject.put("UUID", beaconInfo.UUID);
        }
        jsonObject.put("major", beaconInfo.major);
        jsonObject.put("minor", beaconInfo.minor);
      }

      if (null != pushType) {
        jsonObject.put("pushtype", pushType);
      }

      if (null != requestID) {
        jsonObject.put("requestId", requestID);
      }

      if (null != lon) {
        jsonObject.put("lon", lon.doubleValue());
      }

      if (null != lat) {
        jsonObject.put("lat", lat.doubleValue());
      }

      jsonObject.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));

    } catch (JSONException e) {
      AbfLog.error("could not put string to parameters", e);
      return;
    }

    String url = AbfUtils.buildUrl(context, sessionProvider.getGroupID(), "/campaign");

    n_2<JSONObject> request = new l_2(1, url, jsonObject, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null, response);
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };

    request.setRetryPolicy(retryPolicy);

    requestQueue.a(request);
  }

  /**
   * The body is built exactly as in sendBeaconCampaign; only the path differs.
   */
  public void sendBeaconPushContents(final SessionProvider sessionProvider, ABFBeaconData beaconInfo, String pushType, String requestID, Double lon, Double lat, final PairResultCallback<u, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("type", "beacon");

      if (null != beaconInfo) {
        if (null != beaconInfo.UUID) {
          jsonObject.put("UUID", beaconInfo.UUID);
        }
        jsonObject.put("major", beaconInfo.major);
        jsonObject.put("minor", beaconInfo.minor);
      }

      if (null != pushType) {
        jsonObject.put("pushtype", pushType);
      }

      if (null != requestID) {
        jsonObject.put("requestId", requestID);
      }

      if (null != lon) {
        jsonObject.put("lon", lon.doubleValue());
      }

      if (null != lat) {
        jsonObject.put("lat", lat.doubleValue());
      }

      jsonObject.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));

    } catch (JSONException e) {
      AbfLog.error("could not put string to parameters", e);
      return;
    }

    String url = AbfUtils.buildUrl(context, sessionProvider.getGroupID(), "/campaign/pushcontents");

    n_2<JSONObject> request = new l_2(1, url, jsonObject, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null, response);
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };

    request.setRetryPolicy(retryPolicy);

    requestQueue.a(request);
  }

  /**
   * For GPS the type is "gps" and the location id goes under "itemId" instead of the beacon
   * fields.
   */
  public void sendGpsCampaign(final SessionProvider sessionProvider, String gpsid, String pushType, String requestID, Double lon, Double lat, final PairResultCallback<u, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("type", "gps");

      if (null != gpsid) {
        jsonObject.put("itemId", gpsid);
      }

      if (null != pushType) {
        jsonObject.put("pushtype", pushType);
      }

      if (null != requestID) {
        jsonObject.put("requestId", requestID);
      }

      if (null != lon) {
        jsonObject.put("lon", lon.doubleValue());
      }

      if (null != lat) {
        jsonObject.put("lat", lat.doubleValue());
      }

      jsonObject.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));

    } catch (JSONException e) {
      AbfLog.error("could not put string to parameters", e);
      return;
    }

    String url = AbfUtils.buildUrl(context, sessionProvider.getGroupID(), "/campaign");

    n_2<JSONObject> request = new l_2(1, url, jsonObject, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null, response);
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };

    request.setRetryPolicy(retryPolicy);

    requestQueue.a(request);
  }

  /**
   * The body is built exactly as in sendGpsCampaign; only the path differs.
   */
  public void sendGpsPushContents(final SessionProvider sessionProvider, String gpsid, String pushType, String requestID, Double lon, Double lat, final PairResultCallback<u, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("type", "gps");

      if (null != gpsid) {
        jsonObject.put("itemId", gpsid);
      }

      if (null != pushType) {
        jsonObject.put("pushtype", pushType);
      }

      if (null != requestID) {
        jsonObject.put("requestId", requestID);
      }

      if (null != lon) {
        jsonObject.put("lon", lon.doubleValue());
      }

      if (null != lat) {
        jsonObject.put("lat", lat.doubleValue());
      }

      jsonObject.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));

    } catch (JSONException e) {
      AbfLog.error("could not put string to parameters", e);
      return;
    }

    String url = AbfUtils.buildUrl(context, sessionProvider.getGroupID(), "/campaign/pushcontents");

    n_2<JSONObject> request = new l_2(1, url, jsonObject, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null, response);
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };

    request.setRetryPolicy(retryPolicy);

    requestQueue.a(request);
  }

  /**
   * Reports a beacon's battery state. Unlike the campaign calls, the callback only learns whether
   * the request failed.
   */
  public void notifyBeaconManage(final SessionProvider sessionProvider, String uuid, int major, int minor, boolean isBatteryLow, String requestID, final ResultCallback2<u, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    // isBatteryLow is reported through the "type" field.
    String typePower = (isBatteryLow) ? "battery_low" : "battery_normal";

    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("UUID", uuid);
      // major and minor are sent as decimal strings, e.g. major 5 becomes "5". A null uuid or
      // requestID leaves that key out of the body.
      jsonObject.put("major", Integer.toString(major));
      jsonObject.put("minor", Integer.toString(minor));
      jsonObject.put("type", typePower);
      jsonObject.put("requestId", requestID);
      jsonObject.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));

    } catch (JSONException e) {
      AbfLog.error("could not put string to parameters", e);
      return;
    }

    String url = AbfUtils.buildUrl(context, sessionProvider.getGroupID(), "/beacon_manage/notify");

    n_2<JSONObject> request = new l_2(1, url, jsonObject, new p.b<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null);
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };

    request.setRetryPolicy(retryPolicy);

    requestQueue.a(request);
  }

  /**
   * On success the callback gets the access token and expiry from the reply. Either may be null
   * when the reply lacks it.
   */
  public void changePassword(final SessionProvider sessionProvider, String newPassword, String oldPassword, final TripleResultCallback<u, String, String, Void> callback) {
    // The empty-password check runs before the session check, so an empty password is reported
    // through the callback even with no session, while a missing session returns silently. Only
    // the empty string is caught here. A null password passes on and is left out of the body,
    // since org.json drops a key that is put with null.
    if ("".equals(newPassword) || "".equals(oldPassword)) {
      callback.onResult(new u(), null, null);
      return;
    }

    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("oldPwd", oldPassword);
      jsonObject.put("newPwd", newPassword);
      jsonObject.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));

    } catch (JSONException e) {
      AbfLog.error("could not put string to parameters", e);
      return;
    }

    String url = AbfUtils.buildUrl(context, sessionProvider.getGroupID(), "/account/password");

    // method 2: PUT
    n_2<JSONObject> request = new l_2(2, url, jsonObject, new p.b<JSONObject>() {
      private String getStringField(JSONObject jsonObject, String key) {
        try {
          return jsonObject.getString(key);
        } catch (JSONException e) {
          AbfLog.error("could not found key", e);
          return "";
        }
      }

      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Remove Token on ABF Server");
        // A missing key comes back from getStringField as "" and is then turned into null. So an
        // absent field and a field holding an empty string both reach the callback as null.
        String token = getStringField(response, "access_token");
        if (token.equals("")) token = null;
        String expireTime = getStringField(response, "expiresAt");
        if (expireTime.equals("")) expireTime = null;

        callback.onResult(null, token, expireTime);
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Response Error: " + error);
        callback.onResult(error, null, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };

    request.setRetryPolicy(retryPolicy);

    requestQueue.a(request);
  }

  public void searchCustomized(final SessionProvider sessionProvider, String classId, String searchParams, final PairResultCallback<u, JSONArray, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    // classId and searchParams are joined as is, without encoding. For example, "c1" and "a=1&b=2"
    // give "/customized/search/c1?a=1&b=2", so callers must pass text that is already encoded.
    String url = AbfUtils.buildUrl(context, sessionProvider.getGroupID(), "/customized/search/" + classId + "?" + searchParams);

    n_2<JSONArray> request = new k_2(url, new p.b<JSONArray>() {
      @Override
      public void onResponse(JSONArray response) {
        AbfLog.debug("Response Json: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);
  }

  /**
   * The reply is handed over without parsing; see RawResponseRequest.
   */
  public void fetchRawResponse(final SessionProvider sessionProvider, final String segment, final PairResultCallback<u, j_2, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, segment);

    n_2<j_2> request = new RawResponseRequest(url, new p.b<j_2>() {
      @Override
      public void onResponse(j_2 response) {
        AbfLog.info("Response: " + response);
        callback.onResult(null, response);
      }
    }, new p.a() {
      @Override
      public void onErrorResponse(u error) {
        AbfLog.error("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Map<String, String> newHeaders = new HashMap<>();
        newHeaders.putAll(headers);
        newHeaders.put("Authorization", sessionKey);
        final String userAgent = AbfUtils.buildUserAgent(context);
        if (userAgent != null) {
          newHeaders.put("User-Agent", userAgent);
        }
        return newHeaders;
      }
    };
    request.setRetryPolicy(retryPolicy);
    requestQueue.a(request);
  }

  /**
   * Sends a string body and parses the reply into a JSONObject.
   */
  public class JsonResponseRequest extends m_2<JSONObject> {

    public JsonResponseRequest(int method, String url, String requestBody, p.b<JSONObject> listener, p.a errorListener) {
      super(method, url, requestBody, listener, errorListener);
    }

    @Override
    public p<JSONObject> parseNetworkResponse(j_2 response) {
      JSONObject json = null;
      try {
        AbfLog.debug("Logout Response StatusCode:" + response.a);
        String jsonString = "{}";
        // An empty body is parsed as "{}", so a reply with no content reaches the listener as an
        // empty JSONObject instead of failing to parse.
        if (response.b.length > 0) {
          jsonString = new String(response.b, d.x.a.w(response.c, "UTF-8"));
        }
        json = new JSONObject(jsonString);
        b.a cacheEntry = d.x.a.v(response);
        return new p<>(json, cacheEntry);
      } catch (UnsupportedEncodingException e) {
        l_2 error = new l_2(e);
        return new p<>(error);
      } catch (JSONException je) {
        l_2 error = new l_2(je);
        return new p<>(error);
      }
    }
  }

  /* GET request that hands back the raw network response */
  public class RawResponseRequest extends m_2<j_2> {

    public RawResponseRequest(String url, p.b<j_2> listener, p.a errorListener) {
      super(0, url, null, listener, errorListener);
    }

    @Override
    public p<j_2> parseNetworkResponse(j_2 response) {
      // The response object itself is the result, so status, headers and body reach the listener
      // untouched.
      b.a cacheEntry = d.x.a.v(response);
      return new p<>(response, cacheEntry);
    }
  }
}
