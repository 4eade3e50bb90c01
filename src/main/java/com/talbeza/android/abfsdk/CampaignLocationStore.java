/*
 * Fetches campaign geofence locations from two server endpoints, keeps them in memory and in
 * encrypted preferences, and maps a monitored circular region back to its campaign item ID. Each
 * request method first sends /campaign/monitor_push, and only from inside that response's callback
 * does it send /campaign/monitor_geo_contents. Both lists are therefore saved in order before the
 * merged list is built and handed to the caller's callback. The instance also acts as the
 * RequestManager session provider, returning the user ID and access token stored by the last
 * request call. Lists and ETags are each held in a field and mirrored to PrefsStore by the save
 * methods, while the list getters reread the stored copy.
 */
package com.talbeza.android.abfsdk;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * このクラスはサーバから取得する「キャンペーン用地理情報の保持」の責務を持つ。<br>
 * The CampaignLocationStore holds the responsibility of "holding campaign geo-fencing location data"
 * from servers.
 */
public class CampaignLocationStore implements RequestManager.SessionProvider {

  /**
   * Two-argument callback with the error first and the result second. The request methods pass a
   * non-null error with a null result on failure, or a null error with the merged list on success,
   * and ignore the return value.
   */
  public interface ResponseCallback<T1, T2, R> {

    public R onResponse(T1 error, T2 result);

  }

  /**
   * Merged list of push and contents locations. Each entry is a string map with the keys distance,
   * itemId, lat, lon, identifier and type, as built by the request methods.
   */
  public List locations;
  public Context context;
  /**
   * Cached ETag of the last monitor_push response; while it is null, getPushEtag loads it from
   * preferences.
   */
  public String pushEtag;
  public List pushLocations;
  public String contentsEtag;
  /**
   * Access token and user ID are set by the request methods before any network call. They are
   * exposed through getSessionKey and getGroupID, and this object is passed to each
   * fetchRawResponse call as the session provider.
   */
  public String sessionKey;
  public String groupId;
  public List contentsLocations;

  /**
   * Fields start as non-null empty lists, so the first getter call loads the stored lists from
   * preferences instead of returning null.
   */
  public CampaignLocationStore(Context context) {
    super();
    this.context = context;
    this.pushLocations = Collections.emptyList();
    this.contentsLocations = Collections.emptyList();
    this.locations = Collections.emptyList();
  }

  /**
   * Rereads the encrypted stored list on every call while the field is non-null, so the result
   * reflects the last save rather than the in-memory list. If the read yields null, the field
   * becomes null, and later calls return null without reading again until savePushLocations sets
   * it.
   */
  public List<Map<String, String>> getPushLocations() {
    if(pushLocations != null)
      pushLocations = PrefsStore.getEncryptedObject(this.context, "ABF_PushLocationList", List.class);
    return pushLocations;
  }

  /**
   * Same rule as getPushLocations, for the contents list: it is reread while non-null, and a null
   * read sticks until saveContentsLocations sets the field.
   */
  public List<Map<String, String>> getContentsLocations() {
    if(contentsLocations != null)
      contentsLocations = PrefsStore.getEncryptedObject(this.context, "ABF_ContentsLocationList", List.class);
    return contentsLocations;
  }

  /**
   * Works like the other getters but never returns null. A missing stored list is replaced by a
   * new empty ArrayList, which is kept in the field and not written to preferences.
   */
  public List<Map<String, String>> getLocations() {
    if(locations != null)
      locations = PrefsStore.getEncryptedObject(this.context, "ABF_LocationList", List.class);
    if(locations == null)
      locations = new ArrayList<Map<String, String>>();
    return locations;
  }

  /**
   * Geofencingのリクエストを行う<br>
   * Do a request of geofencing locations to the SDK server
   *
   * @param userId  SDKに登録されたユーザID<br>
   *                the user ID which is registered with SDK server
   * @param callback  リクエスト結果を受け取るコールバック<br>
   *                  the callback object of receiving result
   */
  public void requestPushLocations(String userId,
                                   String accessToken,
                                   final ResponseCallback<ABFError, List<Map<String, String>>, Void> callback) {
    // Both values are required; without them the callback gets an internal-error code at once and
    // no request is sent.
    if(userId == null || accessToken == null) {
      if(callback != null) callback.onResponse(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
      return;
    }
    // Stored before the request because this object is the session provider handed to
    // fetchRawResponse below.
    this.groupId = userId;
    this.sessionKey = accessToken;

    // First step of the chain: the contents request is issued only from inside this callback,
    // after the push list and ETag have been handled. A push failure therefore means the contents
    // endpoint is never called.
    RequestManager.getInstance(this.context).fetchRawResponse(
        this,
        "/campaign/monitor_push",
        new RequestManager.PairResultCallback<VolleyError, NetworkResponse, Void>() {
          @Override
          public Void onResult(VolleyError error, NetworkResponse response) {
            // A network error ends the whole chain here: the caller is told once and nothing is
            // saved.
            if (error != null) {
              if(callback != null) callback.onResponse(ABFError.fromVolleyError(error), null);
              return null;
            }

            //---------------------------
            List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
            String errorStr = "getLocationListFromServer: json error(JsonSyntaxException)";
            // Any decoding or top-level JSON failure skips savePushLocations, so the previously
            // stored push list is kept. The error is only logged, and the chain carries on to the
            // contents request.
            try {
              //JSONを文字列に変換した上でJSONArray型に変換する
              //Encoding of text data should depend on the definitions of Content-Type header if it exists.
              //If it does not exists, "UTF-8" should be used as the encoding.
              String jsonText = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
              JSONArray jsonArray = new JSONArray(jsonText);

              //JSON -> Map
              for (int i = 0; i < (jsonArray.length()); i++) {
                // A non-"gps" entry hits continue before the add, so it is dropped. An entry
                // missing a key is dropped as well.
                Map<String, String> jsonObjectMap = new HashMap<>();
                try {
                  JSONObject jsonObject = jsonArray.getJSONObject(i);
                  // getString throws JSONException for a missing type, and the inner catch turns
                  // that into a skipped entry without stopping the loop.
                  String type          = jsonObject.getString("type");
                  if(!type.equals("gps")) {
                    continue;
                  }
                  // Distance is normalised through getInt and stored as the decimal string of its
                  // result.
                  jsonObjectMap.put("distance",   String.valueOf(jsonObject.getInt("distance")));
                  jsonObjectMap.put("itemId",     jsonObject.getString("itemId"));
                  jsonObjectMap.put("lat"     ,   jsonObject.getString("lat"));
                  jsonObjectMap.put("lon"     ,   jsonObject.getString("lon"));
                  // This is the key later matched by findItemId: longitude and latitude with five
                  // decimals, then the integer distance. For lon 139.7, lat 35.68 and distance 100
                  // it is "139.70000-35.68000-100". Locale.US keeps the decimal separator a dot
                  // whatever the device locale.
                  jsonObjectMap.put("identifier", String.format(Locale.US, "%.5f-%.5f-%d", jsonObject.getDouble("lon"), jsonObject.getDouble("lat"), jsonObject.getInt("distance")));
                  jsonObjectMap.put("type"    ,   type);
                  mapList.add(jsonObjectMap);

                } catch (JSONException e) {
                  // Only this entry is dropped; entries already added stay in mapList.
                  AbfLog.error("could not found key", e);
                }
              }
              // Replaces the stored push list outright, so an array with no usable gps entries
              // saves an empty list.
              savePushLocations(mapList);

            } catch (UnsupportedEncodingException e) {
              errorStr = "getLocationListFromServer: json error(UnsupportedEncodingException)";
              AbfLog.error(errorStr, e);
            } catch (JSONException e) {
              errorStr = "getLocationListFromServer: json error(JSONException)";
              AbfLog.error(errorStr, e);
            } catch (JsonSyntaxException e) {
              errorStr = "getLocationListFromServer: json error(JsonSyntaxException)";
              AbfLog.error(errorStr, e);
            }


            //---------------------------
            if (response.headers != null) {
              for (HashMap.Entry<String, String> entry : response.headers.entrySet()) {
                if ("ETag".equals(entry.getKey())) {
                  String etag = entry.getValue();
                  savePushEtag(etag);
                  AbfLog.info("etag = [%s]", getPushEtag());
                }
              }
            }



            //---------------------------
            RequestManager.getInstance(context).fetchRawResponse(
                CampaignLocationStore.this,
                "/campaign/monitor_geo_contents",
                new RequestManager.PairResultCallback<VolleyError, NetworkResponse, Void>() {
                  // Runs only after the push response was handled. It repeats the same parse and
                  // ETag steps for the contents list and then builds the merged list.
                  @Override
                  public Void onResult(VolleyError error, NetworkResponse response) {
                    // A failure here reports the error but leaves the push list and ETag already
                    // saved by the first step.
                    if (error != null) {
                      if(callback != null) callback.onResponse(ABFError.fromVolleyError(error), null);
                      return null;
                    }

                    //---------------------------
                    List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
                    String errorStr = "getLocationListFromServer: json error(JsonSyntaxException)";
                    try {
                      //JSONを文字列に変換した上でJSONArray型に変換する
                      //Encoding of text data should depend on the definitions of Content-Type header if it exists.
                      //If it does not exists, "UTF-8" should be used as the encoding.
                      String jsonText = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                      JSONArray jsonArray = new JSONArray(jsonText);

                      //JSON -> Map
                      for (int i = 0; i < (jsonArray.length()); i++) {
                        Map<String, String> jsonObjectMap = new HashMap<>();
                        try {
                          JSONObject jsonObject = jsonArray.getJSONObject(i);
                          String type          = jsonObject.getString("type");
                          if(!type.equals("gps")) {
                            continue;
                          }

                          jsonObjectMap.put("distance",   String.valueOf(jsonObject.getInt("distance")));
                          jsonObjectMap.put("itemId",     jsonObject.getString("itemId"));
                          jsonObjectMap.put("lat"     ,   jsonObject.getString("lat"));
                          jsonObjectMap.put("lon"     ,   jsonObject.getString("lon"));
                          jsonObjectMap.put("identifier", String.format(Locale.US, "%.5f-%.5f-%d", jsonObject.getDouble("lon"), jsonObject.getDouble("lat"), jsonObject.getInt("distance")));
                          jsonObjectMap.put("type"    ,   type);
                          mapList.add(jsonObjectMap);

                        } catch (JSONException e) {
                          AbfLog.error("could not found key", e);
                        }
                      }
                      // Replaces the stored contents list outright, the same way as for the push
                      // list.
                      saveContentsLocations(mapList);

                    } catch (UnsupportedEncodingException e) {
                      errorStr = "getLocationListFromServer: json error(UnsupportedEncodingException)";
                      AbfLog.error(errorStr, e);
                    } catch (JSONException e) {
                      errorStr = "getLocationListFromServer: json error(JSONException)";
                      AbfLog.error(errorStr, e);
                    } catch (JsonSyntaxException e) {
                      errorStr = "getLocationListFromServer: json error(JsonSyntaxException)";
                      AbfLog.error(errorStr, e);
                    }


                    //---------------------------
                    if (response.headers != null) {
                      for (HashMap.Entry<String, String> entry : response.headers.entrySet()) {
                        if ("ETag".equals(entry.getKey())) {
                          String etag = entry.getValue();
                          saveContentsEtag(etag);
                          AbfLog.info("etag = [%s]", getContentsEtag());
                        }
                      }
                    }

                    //---------------------------
                    locations = mergeLocationLists(getPushLocations(), getContentsLocations());
                    saveLocations(locations);
                    AbfLog.info("got UUID list = [%s]", getLocations().toString());
                    // The caller receives getLocations(), which rereads the list just saved rather
                    // than returning the merged object itself.
                    if(callback != null)
                      callback.onResponse(null, getLocations());
                    return null;
                  }
                });
            // Returns before the contents response arrives; the caller's callback fires from the
            // inner callback.
            return null;
          }
        });
  }

  /**
   * Conditional variant of requestPushLocations: each endpoint's body is parsed and stored only
   * when its ETag header is absent or differs from the stored one. Otherwise the stored list is
   * reused for the merge. ETag header names are matched without regard to case here.
   */
  public void requestContentsLocations(String userId,
                                       String accessToken,
                                       final ResponseCallback<ABFError, List<Map<String, String>>, Void> callback) {
    if(userId == null || accessToken == null) {
      if(callback != null) callback.onResponse(ABFError.fromCode(ABFError.ABFErrorCode.ABF_ERROR_CODE_INTERNAL_ERROR), null);
      return;
    }
    this.groupId = userId;
    this.sessionKey = accessToken;


    // Follows the same two-step chain and failure rules as requestPushLocations; the contents
    // request starts only from this callback.
    RequestManager.getInstance(this.context).fetchRawResponse(
        this,
        "/campaign/monitor_push",
            new RequestManager.PairResultCallback<VolleyError, NetworkResponse, Void>() {
              @Override
              public Void onResult(VolleyError error, NetworkResponse response) {
                if (error != null) {
                  if(callback != null) callback.onResponse(ABFError.fromVolleyError(error), null);
                  return null;
                }

                //---------------------------
                String etagstr = null;
                if (response.headers != null) {
                  for (HashMap.Entry<String, String> entry : response.headers.entrySet()) {
                    if ("ETag".equalsIgnoreCase(entry.getKey())) {
                      etagstr = entry.getValue();
                      // Logs the stored ETag, not the one just received.
                      AbfLog.info("etag = [%s]", getPushEtag());
                    }
                  }
                }

                // re-parse only when the ETag is missing or has changed
                if (etagstr != null ? !etagstr.equals(getPushEtag()) : true) {
                  // Example: a stored ETag v1 with header v1 skips this block and keeps the stored
                  // list, while header v2 or no header at all reparses the body.
                  List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
                  String errorStr = "customRequestToNetworkResponseSessionCallback: json error(JsonSyntaxException)";
                  try {
                    //JSONを文字列に変換した上でJSONArray型に変換する
                    //Encoding of text data should depend on the definitions of Content-Type header if it exists.
                    //If it does not exists, "UTF-8" should be used as the encoding.
                    String jsonText = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONArray jsonArray = new JSONArray(jsonText);

                    //JSON -> Map
                    for (int i = 0; i < (jsonArray.length()); i++) {
                      Map<String, String> jsonObjectMap = new HashMap<>();
                      try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String type          = jsonObject.getString("type");
                        if(!type.equals("gps")) {
                          continue;
                        }
                        jsonObjectMap.put("distance",   String.valueOf(jsonObject.getInt("distance")));
                        jsonObjectMap.put("itemId",     jsonObject.getString("itemId"));
                        jsonObjectMap.put("lat"     ,   jsonObject.getString("lat"));
                        jsonObjectMap.put("lon"     ,   jsonObject.getString("lon"));
                        jsonObjectMap.put("identifier", String.format(Locale.US, "%.5f-%.5f-%d", jsonObject.getDouble("lon"), jsonObject.getDouble("lat"), jsonObject.getInt("distance")));
                        jsonObjectMap.put("type"    ,   type);
                        mapList.add(jsonObjectMap);

                      } catch (JSONException e) {
                        AbfLog.error("could not found key", e);
                      }
                    }
                    savePushLocations(mapList);

                  } catch (UnsupportedEncodingException e) {
                    errorStr = "customRequestToNetworkResponseSessionCallback: json error(UnsupportedEncodingException)";
                    AbfLog.error(errorStr, e);
                  } catch (JSONException e) {
                    errorStr = "customRequestToNetworkResponseSessionCallback: json error(JSONException)";
                    AbfLog.error(errorStr, e);
                  } catch (JsonSyntaxException e) {
                    errorStr = "customRequestToNetworkResponseSessionCallback: json error(JsonSyntaxException)";
                    AbfLog.error(errorStr, e);
                  }

                  // The new ETag is stored even if parsing failed, so the next call with the same
                  // ETag skips parsing. When the header was absent, null is stored, and
                  // getPushEtag then reads preferences again.
                  savePushEtag(etagstr);
                }

                //---------------------------
                RequestManager.getInstance(context).fetchRawResponse(
                    CampaignLocationStore.this,
                    "/campaign/monitor_geo_contents",
                    new RequestManager.PairResultCallback<VolleyError, NetworkResponse, Void>() {
                      @Override
                      public Void onResult(VolleyError error, NetworkResponse response) {
                        if (error != null) {
                          if(callback != null) callback.onResponse(ABFError.fromVolleyError(error), null);
                          return null;
                        }

                        //---------------------------
                        String etagstr = null;
                        if (response.headers != null) {
                          for (HashMap.Entry<String, String> entry : response.headers.entrySet()) {
                            if ("ETag".equalsIgnoreCase(entry.getKey())) {
                              etagstr = entry.getValue();
                              AbfLog.info("etag = [%s]", getContentsEtag());
                            }
                          }
                        }
                        // Same condition for the contents endpoint, checked against
                        // getContentsEtag.
                        if (etagstr != null ? !etagstr.equals(getContentsEtag()) : true) {
                          List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
                          String errorStr = "getLocationListFromServer: json error(JsonSyntaxException)";
                          try {
                            //JSONを文字列に変換した上でJSONArray型に変換する
                            //Encoding of text data should depend on the definitions of Content-Type header if it exists.
                            //If it does not exists, "UTF-8" should be used as the encoding.
                            String jsonText = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            JSONArray jsonArray = new JSONArray(jsonText);

                            //JSON -> Map
                            for (int i = 0; i < (jsonArray.length()); i++) {
                              Map<String, String> jsonObjectMap = new HashMap<>();
                              try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String type          = jsonObject.getString("type");
                                if(!type.equals("gps")) {
                                  continue;
                                }
                                jsonObjectMap.put("distance",   String.valueOf(jsonObject.getInt("distance")));
                                jsonObjectMap.put("itemId",     jsonObject.getString("itemId"));
                                jsonObjectMap.put("lat"     ,   jsonObject.getString("lat"));
                                jsonObjectMap.put("lon"     ,   jsonObject.getString("lon"));
                                jsonObjectMap.put("identifier", String.format(Locale.US, "%.5f-%.5f-%d", jsonObject.getDouble("lon"), jsonObject.getDouble("lat"), jsonObject.getInt("distance")));
                                jsonObjectMap.put("type"    ,   type);
                                mapList.add(jsonObjectMap);

                              } catch (JSONException e) {
                                AbfLog.error("could not found key", e);
                              }
                            }
                            saveContentsLocations(mapList);

                          } catch (UnsupportedEncodingException e) {
                            errorStr = "getLocationListFromServer: json error(UnsupportedEncodingException)";
                            AbfLog.error(errorStr, e);
                          } catch (JSONException e) {
                            errorStr = "getLocationListFromServer: json error(JSONException)";
                            AbfLog.error(errorStr, e);
                          } catch (JsonSyntaxException e) {
                            errorStr = "getLocationListFromServer: json error(JsonSyntaxException)";
                            AbfLog.error(errorStr, e);
                          }
                          // Stored under the same rule as the push ETag.
                          saveContentsEtag(etagstr);
                        }

                        //---------------------------
                        locations = mergeLocationLists(getPushLocations(), getContentsLocations());
                        saveLocations(locations);
                        AbfLog.info("got location list = [%s]", getLocations().toString());
                        if(callback != null)
                          callback.onResponse(null, getLocations());
                        return null;
                      }
                    });
                return null;
              }
            });
  }

  /**
   * Empties the current in-memory list objects, which callers still holding them also see emptied,
   * and resets the fields to empty lists. Stored preferences and ETags are untouched, so the next
   * getter call reloads the stored lists.
   */
  public void clear() {
    if(pushLocations != null) pushLocations.clear();
    pushLocations = Collections.emptyList();
    if(contentsLocations != null) contentsLocations.clear();
    contentsLocations = Collections.emptyList();
    if(locations != null) locations.clear();
    locations = Collections.emptyList();
  }

  /**
   * Deduplicates by itemId, with the push entry winning. Example: push [A, B] and contents [B2,
   * C], where B2 shares B's itemId, gives [A, B, C]. With a null push list, the contents list is
   * returned as it is, which may be null.
   */
  private List<Map<String, String>> mergeLocationLists(List<Map<String, String>> pushLocations, List<Map<String, String>> contentsLocations) {
    List<Map<String, String>> mergedLists = new ArrayList<>();
    if(pushLocations != null) {
      if(contentsLocations != null) {
        //clone contents list
        List<Map<String, String>> remainingContents = new ArrayList<Map<String, String>>(contentsLocations);

        //itemIdがpush側と同じcontents側の要素を取り除く
        for (Map<String, String> elem_push: pushLocations) {
          // Matches are collected first and removed after the inner loop, because removing during
          // the for-each iteration would throw ConcurrentModificationException.
          List<Map<String, String>> remover = new ArrayList<Map<String, String>>();
          for (Map<String, String> elem_contents: remainingContents) {
            if (elem_push.get("itemId").equals(elem_contents.get("itemId"))) {
              remover.add(elem_contents);
            }
          }
          remainingContents.removeAll(remover);
        }
        //残ったcontents側の要素をpush listに追加する
        pushLocations.addAll(remainingContents);
        // Returns the push list itself with the remaining contents entries appended, so the list
        // passed in is modified. The copy made above leaves the contents list unchanged.
        return pushLocations;
      }else {
        return pushLocations;
      }
    }else {
      return contentsLocations;
    }
  }

  /**
   * Session provider methods return the values stored by the last request call; both are null
   * before any request.
   */
  @Override
  public String getSessionKey() {
    return this.sessionKey;
  }

  @Override
  public String getGroupID() {
    return this.groupId;
  }

  /**
   * サーバから受け取った位置リストの中で、指定されたリージョンの経度・緯度・半径と一致するもののアイテムIDを返す
   */
  public String findItemId(ABFCircularRegion location) {
    // Rebuilds the identifier with the same format and locale as the parser. A region matches only
    // when its values round to the same five-decimal coordinates and integer radius; for example,
    // longitude 139.700001 still gives 139.70000.
    String identifier = String.format(Locale.US, "%.5f-%.5f-%d", location.longitude.doubleValue(), location.latitude.doubleValue(), location.radius.intValue());

    for (Map<String, String> map : getLocations())
    {
      // The first matching entry wins. getLocations never returns null, so an empty list simply
      // falls through to the null result.
      if (map.get("identifier").equals(identifier)) {
        return map.get("itemId");
      }
    }
    return null;
  }

  /**
   * Loaded lazily from preferences only while the field is null; once it is set, later preference
   * values are not reread.
   */
  private String getPushEtag() {
    if (pushEtag == null) {
      this.pushEtag = PrefsStore.getPrefString(context, "ABF_DeliveryMonitorLocationPushEtag");
    }
    return pushEtag;
  }

  private String getContentsEtag() {
    if (contentsEtag == null) {
      this.contentsEtag = PrefsStore.getPrefString(context, "ABF_DeliveryMonitorLocationContentsEtag");
    }
    return contentsEtag;
  }

  /**
   * Updates the field and preferences together, so the ETag check in requestContentsLocations sees
   * the new value on its next call.
   */
  private void savePushEtag(String etag) {
    this.pushEtag = etag;
    PrefsStore.putPrefString(context, "ABF_DeliveryMonitorLocationPushEtag", etag);
  }

  /**
   * Keeps the field and the encrypted stored list in step; the getters read the stored copy back.
   */
  private void savePushLocations(List<Map<String, String>> locations) {
    this.pushLocations = locations;
    PrefsStore.putEncryptedObject(context, "ABF_PushLocationList", locations);
  }

  private void saveContentsEtag(String etag) {
    this.contentsEtag = etag;
    PrefsStore.putPrefString(context, "ABF_DeliveryMonitorLocationContentsEtag", etag);
  }

  private void saveContentsLocations(List<Map<String, String>> locations) {
    this.contentsLocations = locations;
    PrefsStore.putEncryptedObject(context, "ABF_ContentsLocationList", locations);
  }

  /**
   * Writes the merged list that getLocations and findItemId read back.
   */
  private void saveLocations(List<Map<String, String>> locations) {
    this.locations = locations;
    PrefsStore.putEncryptedObject(context, "ABF_LocationList", locations);
  }
}
