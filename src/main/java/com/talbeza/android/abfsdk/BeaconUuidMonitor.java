/*
 * Keeps the list of beacon entries to monitor and its ETag, in memory and in PrefsStore (the list
 * encrypted). Both fetch methods first store the group id and session key on the instance, then
 * ask RequestManager for "/beacon/monitor_uuid", passing this object as the SessionProvider whose
 * getters return those fields. The response body is parsed as a JSON array into the list, and its
 * ETag is saved. setMonitoredRegions fills the same list from app-supplied regions instead of the
 * server. The getters reload from prefs when the cached ETag is null or the cached list is null or
 * empty.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BeaconUuidMonitor implements RequestManager.SessionProvider {
  public Context context;
  public String sessionKey;
  public String groupId;
  public String uuidEtag;
  /**
   * Raw list whose elements are string maps, one per entry; it starts as an immutable empty list.
   */
  public List uuidList;

  public BeaconUuidMonitor(Context appContext) {
    this.context = appContext;
    this.uuidList = Collections.emptyList();
  }

  /**
   * Static pass-throughs to the private accessors, used from the fetch callbacks; the setters
   * persist as well as cache.
   */
  public static String readEtag(BeaconUuidMonitor instance) {
    return instance.getUuidEtag();
  }

  public static void storeEtag(BeaconUuidMonitor instance, String etag) {
    instance.setUuidEtag(etag);
  }

  public static void storeUuidList(BeaconUuidMonitor instance, List uuidList) {
    instance.setUuidList(uuidList);
  }

  private void setUuidEtag(String eTag) {
    // Write-through: memory and prefs change together, so another instance can read the value back
    // through getUuidEtag.
    this.uuidEtag = eTag;
    PrefsStore.putPrefString(this.context, "ABF_BeaconMonitorUuidEtag", uuidEtag);
  }

  private void setUuidList(List uuidList) {
    this.uuidList = uuidList;
    PrefsStore.putEncryptedObject(context, "ABF_UUIDList", uuidList);
  }

  private String getUuidEtag() {
    if (this.uuidEtag == null) {
      this.uuidEtag = PrefsStore.getPrefString(this.context, "ABF_BeaconMonitorUuidEtag");
    }
    return this.uuidEtag;
  }

  // build from encrypted cache
  public List<Map<String, String>> getUuidList() {
    // An empty list always triggers a reload, so a list emptied only in memory comes back from the
    // encrypted copy on the next read.
    if (this.uuidList == null || this.uuidList.size() == 0) {
      this.uuidList = PrefsStore.getEncryptedObject(this.context, "ABF_UUIDList", List.class);
    }
    return this.uuidList;
  }

  public interface Callback<T1, T2, R> {
    R onComplete(T1 error, T2 result);
  }

  public void fetchUuidList(String groupId, String sessionKey, final Callback<ABFError, List<Map<String, String>>, Void> callback) {
    // A missing group id or session key fails at once with an internal error, and no request is
    // sent.
    if (groupId == null || sessionKey == null) {
      if (callback != null ) {
        callback.onComplete(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
      }
      return;
    }
    // These must be set before the request, because this instance is handed over as the
    // SessionProvider and its getters return these fields.
    this.groupId = groupId;
    this.sessionKey = sessionKey;
    RequestManager.getInstance(this.context).fetchRawResponse(this, "/beacon/monitor_uuid", new RequestManager.PairResultCallback<VolleyError, NetworkResponse, Void>() {
      @Override
      public Void onResult(VolleyError apiError, NetworkResponse response) {
        if (apiError != null) {
          if (callback != null ) {
            callback.onComplete(ABFError.fromVolleyError(apiError), null);
          }
          return null;
        }

        Gson converter = new Gson();
        List uuidList = Collections.emptyList();
        try {
          // The charset comes from the response headers, falling back to UTF-8. The text goes
          // through JSONArray first, so a body that is not a JSON array throws JSONException.
          String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
          uuidList = converter.fromJson(new JSONArray(jsonString).toString(), List.class);
          BeaconUuidMonitor.storeUuidList(BeaconUuidMonitor.this, uuidList);
        } catch (UnsupportedEncodingException e) {
          AbfLog.error("getUuidListFromServer: json error(UnsupportedEncodingException)", e);
        } catch (JSONException e) {
          AbfLog.error("getUuidListFromServer: json error(JSONException)", e);
        } catch (JsonSyntaxException e) {
          AbfLog.error("getUuidListFromServer: json error(JsonSyntaxException)", e);
        }
        AbfLog.info("got UUID list = [%s]", String.valueOf(BeaconUuidMonitor.this.getUuidList()));
        if (response.headers != null) {
          for (Map.Entry<String, String> header : (response.headers).entrySet()) {
            // The header name is matched case-sensitively here, and only the first "ETag" header
            // found is stored.
            if ("ETag".equals(header.getKey())) {
              String newEtag = header.getValue();
              BeaconUuidMonitor.storeEtag(BeaconUuidMonitor.this, newEtag);
              AbfLog.info("etag = [%s]", BeaconUuidMonitor.readEtag(BeaconUuidMonitor.this));
              break;
            }
          }
        }
        if (callback != null ) {
          callback.onComplete(null, BeaconUuidMonitor.this.getUuidList());
        }
        return null;
      }
    });
  }

  public void setMonitoredRegions(Collection<ABFBeaconRegion> monitoredRegions) {
    // A null collection is ignored and leaves the stored list as it was.
    if (monitoredRegions == null) {
      return;
    }

    List<Map<String, String>> array = new ArrayList();
    // Each region becomes a map with keys "UUID", "identifierUUID", "major" and "minor", leaving
    // out null parts. For example, a region with UUID "U", unique id "r1" and major 1 gives
    // {UUID=U, identifierUUID=r1, major=1}.
    for (ABFBeaconRegion item : monitoredRegions) {
      Map<String, String> obj = new HashMap();
      if (item.getProximityUuid() != null) {
        obj.put("UUID", item.getProximityUuid());
      }
      if (item.getUniqueId() != null) {
        obj.put("identifierUUID", item.getUniqueId());
      }
      if (item.getMajor() != null) {
        obj.put("major", item.getMajor().toString());
      }
      if (item.getMinor() != null) {
        obj.put("minor", item.getMinor().toString());
      }
      array.add(obj);
    }
    // store monitored regions
    this.setUuidList(array);
  }

  public void clearUuidList() {
    // Only the in-memory list is emptied (clear() also affects any caller holding that same list);
    // the encrypted copy in prefs stays, so getUuidList reloads it.
    if (this.uuidList != null) {
      this.uuidList.clear();
    }
    this.uuidList = Collections.emptyList();
  }

  public void fetchUuidListIfChanged(String groupId, String sessionKey, final Callback<ABFError, List<Map<String, String>>, Void> callback) {
    if (groupId == null || sessionKey == null) {
      if (callback != null ) {
        callback.onComplete(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
      }
      return;
    }
    this.groupId = groupId;
    this.sessionKey = sessionKey;
    RequestManager.getInstance(this.context).fetchRawResponse(this, "/beacon/monitor_uuid", new RequestManager.PairResultCallback<VolleyError, NetworkResponse, Void>() {
      @Override
      public Void onResult(VolleyError apiError, NetworkResponse response) {
        if (apiError != null) {
          if (callback != null ) {
            callback.onComplete(ABFError.fromVolleyError(apiError), null);
          }
          return null;
        }
        String newEtag = null;
        if (response.headers != null) {
          for (Map.Entry<String, String> header : (response.headers).entrySet()) {
            // Matched ignoring case; the log line prints the previously stored ETag, not the new
            // one.
            if ("ETag".equalsIgnoreCase(header.getKey())) {
              newEtag = header.getValue();
              AbfLog.info("etag = [%s]", BeaconUuidMonitor.readEtag(BeaconUuidMonitor.this));
              break;
            }
          }
        }

        Gson converter = new Gson();
        List uuidList = Collections.emptyList();
        // The body is parsed only when the ETag is missing or differs from the stored one. For
        // example, stored "abc" and a response "abc" skip parsing. A response without an ETag
        // always counts as changed and stores null as the ETag.
        if (newEtag == null || !newEtag.equals(BeaconUuidMonitor.this.readEtag(BeaconUuidMonitor.this))) {
          // store uuid list from server
          try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            uuidList = converter.fromJson(new JSONArray(jsonString).toString(), List.class);
            BeaconUuidMonitor.storeUuidList(BeaconUuidMonitor.this, uuidList);
          } catch (UnsupportedEncodingException e) {
            AbfLog.error("getUuidListFromServer: json error(UnsupportedEncodingException)", e);
          } catch (JSONException e) {
            AbfLog.error("getUuidListFromServer: json error(JSONException)", e);
          } catch (JsonSyntaxException e) {
            AbfLog.error("getUuidListFromServer: json error(JsonSyntaxException)", e);
          }
          AbfLog.info("got UUID list = [%s]", String.valueOf(BeaconUuidMonitor.this.getUuidList()));
          BeaconUuidMonitor.storeEtag(BeaconUuidMonitor.this, newEtag);
          if (callback != null ) {
            callback.onComplete(null, BeaconUuidMonitor.this.getUuidList());
          }
        } else {
          if (callback != null ) {
            // A null error together with a null result tells the caller the list is unchanged.
            callback.onComplete(null, null);
          }
        }
        return null;
      }
    });
  }

  @Override
  public String getGroupID() {
    // Both getters return the values from the last fetch call, or null before any fetch.
    return groupId;
  }

  @Override
  public String getSessionKey() {
    return sessionKey;
  }
}
