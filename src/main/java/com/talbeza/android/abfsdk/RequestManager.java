/*
 * Sends the SDK's HTTP calls through one shared Volley request queue and returns the results
 * through small error-first callback interfaces. Every request method except postJson first reads
 * a session key from a SessionProvider. When that key is null, the method returns without queuing
 * anything and without calling the callback. Otherwise it builds a URL with AbfUtils.buildUrl,
 * makes a JSON, image or raw request, adds the shared retry policy and queues it; most of these
 * requests also add Authorization and User-Agent headers in getHeaders. Volley later calls a
 * listener that logs the result and hands it to the caller's callback, and the two inner request
 * classes decide how some response bodies are parsed.
 */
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

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

public class RequestManager {
  /**
   * Holds the shared manager that getInstance creates the first time it is called. The field is
   * public and not final, so assigning it directly changes what getInstance returns afterwards.
   */
  public static RequestManager instance = null;
  /**
   * Used to create the queue and passed to AbfUtils every time a URL or User-Agent string is
   * built, so it stays referenced for as long as the manager exists.
   */
  public final Context context;
  /**
   * Every request method adds its request to this one queue. Volley.newRequestQueue starts the
   * queue's dispatcher threads when it is created.
   */
  public final RequestQueue requestQueue;
  /**
   * Every request is given this one policy object. Volley's DefaultRetryPolicy adds the current
   * timeout times the multiplier on each retry, so with 1.0 the three attempts time out after
   * 80000, 160000 and 320000 ms before the error listener runs.
   */
  public final DefaultRetryPolicy retryPolicy;

  /**
   * Each new manager creates its own request queue, so code that calls this constructor directly
   * gets a queue that is separate from the one getInstance keeps.
   */
  public RequestManager(Context context) {
    this.context = context;
    requestQueue = Volley.newRequestQueue(this.context);
    // 80000 ms timeout, 2 retries, backoff multiplier 1.0
    retryPolicy = new DefaultRetryPolicy(80000, 2, 1.0F);
  }

  /**
   * Creates the manager on the first call only. Later calls ignore their context argument and
   * return the manager built with the first caller's context.
   */
  public static RequestManager getInstance(Context context) {
    if (instance == null) {
      instance = new RequestManager(context);
    }
    return instance;
  }

  /**
   * Supplies credentials for each call. Each request method reads getSessionKey once at its start,
   * and a null key stops that method before any request is built. In most methods getGroupID
   * becomes the first argument to AbfUtils.buildUrl.
   */
  public interface SessionProvider {
    String getSessionKey();
    String getGroupID();
  }

  /**
   * Error-first callback. The code here passes (null, result) on success and (error, null) on
   * failure, and ignores the returned R, so callers type it as Void.
   */
  public interface PairResultCallback<E, T, R> {
    R onResult(E errorResult, T successResult);
  }

  /**
   * Error-first callback with two result values. changePassword uses it to pass the token and the
   * expiry string together.
   */
  public interface TripleResultCallback<E, T, U, R> {
    R onResult(E errorResult, T successResult1, U successResult2);
  }

  /**
   * Callback that carries only the error: null means the request succeeded, and the response body
   * is only logged, never passed on.
   */
  public interface ResultCallback2<E, R> {
    R onResult(E errorResult);
  }

  /**
   * Sends parameters as the JSON body with Volley method 1 (POST) to the URL built from the
   * provider's group ID and segment. Both listeners check callback for null, so callers may pass
   * no callback.
   */
  public void postJsonToGroup(final SessionProvider sessionProvider, final String segment, final JSONObject parameters, final PairResultCallback<VolleyError, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, segment);

    Request<JSONObject> request = new JsonObjectRequest(1, url, parameters, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      // Volley's base getHeaders returns an empty immutable map, so its entries are copied into a
      // new HashMap before anything is added. The session key captured when the call started is
      // sent unchanged as the Authorization value. User-Agent is added only when AbfUtils returns
      // non-null, so otherwise Volley's default agent is used. The other request methods build
      // their headers the same way.
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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
    // The policy is set before the request is queued, so the first attempt already uses the 80000
    // ms timeout.
    request.setRetryPolicy(retryPolicy);
    requestQueue.add(request);
  }

  /**
   * Works like postJsonToGroup, except that rootSegment, not the group ID, is the first URL
   * argument. Because of that the provider's group ID is never read here, only its session key.
   */
  public void postJsonWithSubpath(final SessionProvider sessionProvider, final String rootSegment, final String subPath, final JSONObject parameters, final PairResultCallback<VolleyError, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String url = AbfUtils.buildUrl(context, rootSegment, subPath);

    Request<JSONObject> request = new JsonObjectRequest(1, url, parameters, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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
    requestQueue.add(request);
  }

  /**
   * Nothing is checked before sending: the URL comes from segment alone and no Authorization
   * header is added. The request therefore goes out even when no session key exists.
   */
  public void postJson(String segment, final JSONObject parameters, final PairResultCallback<VolleyError, JSONObject, Void> callback) {
    String url = AbfUtils.buildUrl(context, segment);

    Request<JSONObject> request = new JsonObjectRequest(1, url, parameters, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      // On top of Volley's defaults, only a User-Agent header is added here, and only when
      // AbfUtils returns one.
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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
    requestQueue.add(request);
  }

  /**
   * Sends parameters.toString() as the body through JsonResponseRequest using method 1, which
   * Volley treats as POST. parameters must not be null because toString is called on it directly.
   * An empty response body reaches the callback as an empty JSONObject, not as a parse error.
   */
  public void putJsonWithSession(final SessionProvider sessionProvider, final String segment, final JSONObject parameters, final PairResultCallback<VolleyError, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, segment);
    Request<JSONObject> request = new JsonResponseRequest(1, url, parameters.toString(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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
    requestQueue.add(request);
  }

  /**
   * Uses JsonArrayRequest's constructor that takes only a URL, which makes a GET. The callback is
   * called without a null check, so callers must pass one.
   */
  public void fetchJsonArray(final SessionProvider sessionProvider, final String segment, final PairResultCallback<VolleyError, JSONArray, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, segment);
    Request<JSONArray> request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
      @Override
      public void onResponse(JSONArray response) {
        AbfLog.info("Response: " + response);
        callback.onResult(null, response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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
    requestQueue.add(request);
  }

  /**
   * Loads the image from the URL exactly as the caller gives it, without AbfUtils.buildUrl. The
   * session key only decides whether the request is sent: ImageRequest is not subclassed here, so
   * no Authorization or User-Agent header is added.
   */
  public void fetchBitmap(final SessionProvider sessionProvider, String url, final PairResultCallback<VolleyError, Bitmap, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    // RGB_565 decodes each pixel into 2 bytes, so a 100x100 image takes 20000 bytes. With both
    // limits at 0 Volley keeps the decoded size, so CENTER_INSIDE does not change it.
    Request<Bitmap> request = new ImageRequest(url, new Response.Listener<Bitmap>() {
      @Override
      public void onResponse(Bitmap response) {
        callback.onResult(null, response);
      }},
      /* 0, 0: no maximum width or height */
      0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Rsponse Error: " + error);
        callback.onResult(error, null);
      }});
    request.setRetryPolicy(retryPolicy);
    requestQueue.add(request);

  }

  /**
   * Turns each map in userList into one JSON object and sends them together under "list", along
   * with sdkVersion, by POST to the group's /users/list. The callback is called without a null
   * check. An empty collection still sends a request with an empty list.
   */
  public void uploadUserList(final SessionProvider sessionProvider, final Collection<HashMap<String,String>> userList, final ResultCallback2<VolleyError, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }

    JSONArray array = new JSONArray();
    // Keys are added in the order the HashMap iterates them. Every map becomes one array element,
    // even when all of its keys fail.
    for (HashMap<String,String> item : userList) {
      JSONObject jsonObj = new JSONObject();
      Set<String> pair = item.keySet();
      for (String key : pair) {
        String value = item.get(key);
        try {
          /* Convert timestamp from string to double for JSONObject */
          if ("uTimestamp".equals(key)) {
            // For example, the string "12.5" is stored as the number 12.5 instead of as text.
            double numVal = Double.valueOf(value).doubleValue();
            jsonObj.put(key, numVal);
          } else {
            jsonObj.put(key, value);
          }
        } catch (NumberFormatException e) {
          // A uTimestamp value that is not a number is left out of its object. The object's other
          // keys are still kept and the object is still added to the array.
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
      // The two literals are joined into "abfsdk_android_3140". The same value goes into every
      // body that this class builds itself.
      jsonObject.put("sdkVersion", String.format("%s%s", "abfsdk_android_", "3140"));
    } catch (JSONException e) {
      // The error is only printed, and the request is still sent with whatever keys were put
      // before the failure.
      e.printStackTrace();
    }

    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, "/users/list");
    Request<JSONObject> request = new JsonObjectRequest(1, url, jsonObject, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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
    requestQueue.add(request);
  }

  /**
   * Picks the Volley method from a string: "PUT" becomes 2 and "GET" becomes 0, and any other
   * value stays at 0, so it sends a GET. method must not be null because equals is called on it.
   * segment is the first URL argument and the path "/account/userinfo" is fixed.
   */
  public void updateUserInfo(final SessionProvider sessionProvider, final String segment, final JSONObject parameters, final String method, final PairResultCallback<VolleyError, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    // 0: GET, 2: PUT
    int requestMethod = 0;
    if (method.equals("PUT")) {
      requestMethod = 2;
    } else if (method.equals("GET")) {
      requestMethod = 0;
    }
    String url = AbfUtils.buildUrl(context, segment, "/account/userinfo");
    Request<JSONObject> request = new JsonObjectRequest(requestMethod, url, parameters, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.info("Response: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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
    requestQueue.add(request);
  }

  /**
   * Builds a beacon campaign body and POSTs it to the group's /campaign. "type" is always
   * "beacon". The optional fields are added only when they are non-null, and lon and lat are
   * unboxed to double. If a JSONException occurs, it is logged and the method returns without
   * calling the callback. The callback is called without a null check.
   */
  public void sendBeaconCampaign(final SessionProvider sessionProvider, ABFBeaconData beaconInfo, String pushType, String requestID, Double lon, Double lat, final PairResultCallback<VolleyError, JSONObject, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("type", "beacon");

      // A null beaconInfo leaves out the UUID, major and minor keys. A beacon whose UUID is null
      // still sends major and minor.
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

    // The group ID is read only after the body is complete, so a body that fails to build never
    // triggers this read.
    String url = AbfUtils.buildUrl(context, sessionProvider.getGroupID(), "/campaign");

    Request<JSONObject> request = new JsonObjectRequest(1, url, jsonObject, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null, response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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

    requestQueue.add(request);
  }

  /**
   * Builds the same beacon body as sendBeaconCampaign but posts it to /campaign/pushcontents, and
   * hands the parsed response to the callback unchanged.
   */
  public void sendBeaconPushContents(final SessionProvider sessionProvider, ABFBeaconData beaconInfo, String pushType, String requestID, Double lon, Double lat, final PairResultCallback<VolleyError, JSONObject, Void> callback) {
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

    Request<JSONObject> request = new JsonObjectRequest(1, url, jsonObject, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null, response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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

    requestQueue.add(request);
  }

  /**
   * GPS form of the campaign call: "type" is "gps" and gpsid is sent under "itemId". It POSTs to
   * /campaign, and each optional field is left out when it is null.
   */
  public void sendGpsCampaign(final SessionProvider sessionProvider, String gpsid, String pushType, String requestID, Double lon, Double lat, final PairResultCallback<VolleyError, JSONObject, Void> callback) {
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

    Request<JSONObject> request = new JsonObjectRequest(1, url, jsonObject, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null, response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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

    requestQueue.add(request);
  }

  /**
   * Builds the same GPS body as sendGpsCampaign and sends it to /campaign/pushcontents instead.
   */
  public void sendGpsPushContents(final SessionProvider sessionProvider, String gpsid, String pushType, String requestID, Double lon, Double lat, final PairResultCallback<VolleyError, JSONObject, Void> callback) {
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

    Request<JSONObject> request = new JsonObjectRequest(1, url, jsonObject, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null, response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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

    requestQueue.add(request);
  }

  /**
   * Reports a beacon's battery state to /beacon_manage/notify. When isBatteryLow is true the type
   * is "battery_low"; when it is false the type is "battery_normal". Major and minor are sent as
   * decimal strings, so 7 is sent as "7". uuid and requestID are put without any null check.
   */
  public void notifyBeaconManage(final SessionProvider sessionProvider, String uuid, int major, int minor, boolean isBatteryLow, String requestID, final ResultCallback2<VolleyError, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String typePower = (isBatteryLow) ? "battery_low" : "battery_normal";

    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("UUID", uuid);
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

    Request<JSONObject> request = new JsonObjectRequest(1, url, jsonObject, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AbfLog.debug("Response Json: " + response);
        callback.onResult(null);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.debug("Response Error: " + error);
        callback.onResult(error);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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

    requestQueue.add(request);
  }

  /**
   * Checks the passwords before the session: if either one is the empty string, the callback gets
   * a new VolleyError right away and nothing is sent. A null password does not match "" and passes
   * this check. A valid call is sent with Volley method 2 (PUT) to /account/password.
   */
  public void changePassword(final SessionProvider sessionProvider, String newPassword, String oldPassword, final TripleResultCallback<VolleyError, String, String, Void> callback) {
    if ("".equals(newPassword) || "".equals(oldPassword)) {
      callback.onResult(new VolleyError(), null, null);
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
    Request<JSONObject> request = new JsonObjectRequest(2, url, jsonObject, new Response.Listener<JSONObject>() {
      // Reads a string field and returns "" when the key is missing. This means onResponse never
      // has to handle a JSONException itself.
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
        String token = getStringField(response, "access_token");
        // Both a missing field and a field holding "" reach the callback as null. For example, the
        // body {"access_token":"t"} produces the results ("t", null).
        if (token.equals("")) token = null;
        String expireTime = getStringField(response, "expiresAt");
        if (expireTime.equals("")) expireTime = null;

        callback.onResult(null, token, expireTime);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Response Error: " + error);
        callback.onResult(error, null, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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

    requestQueue.add(request);
  }

  /**
   * Joins classId and the raw query string into one segment: classId "shop" with searchParams
   * "a=1" gives "/customized/search/shop?a=1". Neither value is URL-encoded here, so callers must
   * pass them already encoded.
   */
  public void searchCustomized(final SessionProvider sessionProvider, String classId, String searchParams, final PairResultCallback<VolleyError, JSONArray, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String url = AbfUtils.buildUrl(context, sessionProvider.getGroupID(), "/customized/search/" + classId + "?" + searchParams);

    Request<JSONArray> request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
      @Override
      public void onResponse(JSONArray response) {
        AbfLog.debug("Response Json: " + response);
        if (null != callback) {
          callback.onResult(null, response);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Response Error: " + error);
        if (null != callback) {
          callback.onResult(error, null);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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
    requestQueue.add(request);
  }

  /**
   * Sends a GET through RawResponseRequest, so the callback gets the whole NetworkResponse: status
   * code, headers and body bytes, without any parsing.
   */
  public void fetchRawResponse(final SessionProvider sessionProvider, final String segment, final PairResultCallback<VolleyError, NetworkResponse, Void> callback) {
    final String sessionKey = sessionProvider.getSessionKey();
    if (sessionKey == null) {
      return;
    }
    String groupID = sessionProvider.getGroupID();
    String url = AbfUtils.buildUrl(context, groupID, segment);

    Request<NetworkResponse> request = new RawResponseRequest(url, new Response.Listener<NetworkResponse>() {
      @Override
      public void onResponse(NetworkResponse response) {
        AbfLog.info("Response: " + response);
        callback.onResult(null, response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AbfLog.error("Response Error: " + error);
        callback.onResult(error, null);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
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
    requestQueue.add(request);
  }

  /**
   * Sends a string body and parses the reply into a JSONObject. It is an inner (non-static) class,
   * so every instance is tied to its manager.
   */
  public class JsonResponseRequest extends JsonRequest<JSONObject> {

    public JsonResponseRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
      super(method, url, requestBody, listener, errorListener);
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
      JSONObject json = null;
      try {
        AbfLog.debug("Logout Response StatusCode:" + response.statusCode);
        String jsonString = "{}";
        // An empty body is replaced by "{}", so a reply with no content becomes an empty
        // JSONObject. The charset is read from the Content-Type header and falls back to UTF-8
        // when none is given.
        if (response.data.length > 0) {
          jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        }
        json = new JSONObject(jsonString);
        // The cache entry is built from the response's caching headers and is attached to the
        // successful result.
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(json, cacheEntry);
      } catch (UnsupportedEncodingException e) {
        ParseError error = new ParseError(e);
        return Response.error(error);
      } catch (JSONException je) {
        ParseError error = new ParseError(je);
        return Response.error(error);
      }
    }
  }

  /* GET request that hands back the raw network response */
  public class RawResponseRequest extends JsonRequest<NetworkResponse> {

    /**
     * Fixes the method at 0 (GET) with a null body, so only the URL is sent.
     */
    public RawResponseRequest(String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
      super(0, url, null, listener, errorListener);
    }

    @Override
    public Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
      Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
      return Response.success(response, cacheEntry);
    }
  }
}
