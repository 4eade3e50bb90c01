/*
 * Loads a store directory from a store analytics service, then asks the same service for a store's
 * opening hours today and for its occupancy, sending each answer into an RxJava emitter. Every
 * request goes through one lazily built Volley queue with a 10-second timeout. The directory built
 * from the location response maps store IDs to the uuids that later request bodies need. Until it
 * arrives getStoreUuid yields "-1", so loadLocations has to complete first. Parsed hours and
 * occupancy are written back into the shared directory nodes, and the emit methods read them from
 * there.
 */
package app.data;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDataManager {

  public static StoreDataManager instance = null;

  /**
   * Raw response of the last total-occupancy request, stored before it is emitted.
   */
  public JSONObject dataMineResult;
  /**
   * Epoch milliseconds floored to a 15-minute boundary; zero until the first total-occupancy
   * response.
   */
  public long lastRefreshTime;
  /**
   * Null until the first location response arrives; loadLocations does nothing once it is set.
   */
  public StoreDirectory storeNodes;

  public String selectedStoreId = "-1";
  /**
   * Bound to the looper of the thread that creates the manager; used to delay location retries.
   */
  public Handler handler = new Handler();
  private RequestQueue requestQueue;
  /**
   * Set by parseStoreHours on a JSON failure and cleared at its start, so emitStoreHours sees only
   * the outcome of the parse it just ran.
   */
  private JSONException hoursParseError;


  //------------------------------------------------------------------------------------------------
  //  static members
  //------------------------------------------------------------------------------------------------
  public static class StoreDirectory {

    // 店舗IDと店舗クラスのマップ
    public Map<String, StoreNode> storesById = new HashMap<>();

    /**
     * Reads the first inner array of "nodes" as the list of locations and keys each one by
     * store_id. An empty ID becomes the key "", and a repeated ID keeps its last entry. A
     * JSONException, such as one from a missing field, stops the loop but keeps the entries added
     * so far.
     */
    public StoreDirectory(JSONObject data) {
      try {
        JSONArray nodes = data.getJSONArray("nodes").getJSONArray(0);
        for (int i = 0; i < nodes.length(); i++) {
          JSONObject loc = nodes.getJSONObject(i);
          final String storeId = loc.getString("store_id");
          final String uuid = loc.getString("uuid");
          storesById.put(!TextUtils.isEmpty(storeId) ? storeId  : "",
              new StoreNode(!TextUtils.isEmpty(storeId) ? storeId : "", !TextUtils.isEmpty(uuid) ? uuid : ""));
        }


      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * One store's uuid, plus its hours, null until parsed, and its occupancy, -1 until a
     * non-negative value is parsed.
     */
    public static class StoreNode {
      public String uuid;
      public String[] hours;
      public int occupancy = -1;

      public StoreNode(String storeId, String uuid) {
        this.uuid = uuid;
      }
    }
  }








  //------------------------------------------------------------------------------------------------
  public static Map buildAuthHeaders(StoreDataManager manager) {
    // Builds Accept and Basic Authorization headers; NO_WRAP keeps the Base64 text free of line
    // breaks, which a header value cannot contain.
    Map headers = new HashMap<>();
    String tokens = new StringBuilder()
        .append("Basic ")
        .append(Base64.encodeToString(
            "API_KEY:API_SECRET".getBytes(), Base64.NO_WRAP))
        .toString();
    headers.put("Accept", "application/json");
    headers.put("Authorization", tokens);

    return headers;
  }


  //------------------------------------------------------------------------------------------------
  public void loadLocations(Context context) {
    // Loads only once: after a successful response storeNodes is set and later calls return here.
    // Calls made before the first response each send their own request.
    if (storeNodes != null) {
      return;
    }

    // 店舗情報を取得
    Observable.create( emitter -> {
      final JSONObject json = new JSONObject("{"
          + "  \"extra_fields\": [\"store.store_id\"],"
          + "  \"where\": {"
          + "    \"and\": ["
          + "      {"
          + "        \"location_types\": [\"store\"]"
          + "      }"
          + "    ]"
          + "  }"
          + "}");

      // The success handler emits the JSON and completes; error responses go to
      // ErrorResponseForwarder with the same emitter.
      SessionJsonRequest req = new SessionJsonRequest( this, 1,
          "https://store-analytics.example/v2/location",
          json,
          response -> {
            ObservableEmitter createEmitter = emitter;
            createEmitter.onNext(response);
            createEmitter.onComplete();
          },
          new ErrorResponseForwarder(emitter));

      req.setRetryPolicy(createRetryPolicy());
      // The create block runs on an io thread, which is why getRequestQueue is synchronized.
      // Volley then does the network work on its own threads, and results are observed on the main
      // thread.
      getRequestQueue(context).add(req);

    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onLocationsLoaded, error -> onLocationsError(context, error), Functions.EMPTY_ACTION, Functions.emptyConsumer());
  }


  //------------------------------------------------------------------------------------------------
  public final String getStoreUuid(String storeId) {
    // Returns "-1" both before the directory has loaded and for a store ID it lacks, and that
    // value goes straight into request bodies.
    if (storeNodes == null) {
      // つまりまだ店舗情報取得コールが返ってきてない
      return "-1";

    } else if (storeNodes.storesById.containsKey(storeId)) {
      return storeNodes.storesById.get(storeId).uuid;
    }

    return "-1";
  }


  //------------------------------------------------------------------------------------------------
  public void emitStoreHours(String storeId, ObservableEmitter subscriber, JSONObject response) {
    // Parsing runs first so the hours read below are fresh. A store id missing from a loaded
    // directory gives null hours.
    parseStoreHours(storeId, response);
    // A parse failure ends the stream with that exception and emits nothing.
    if (hoursParseError != null) {
      subscriber.onError(hoursParseError);
      return;
    }

    String[] hours = null;
    if (storeNodes != null && storeNodes.storesById.get(storeId) != null) {
      hours = storeNodes.storesById.get(storeId).hours;
    }

    ObservableEmitter emitter = subscriber;
    emitter.onNext(hours);
    emitter.onComplete();
  }


  //------------------------------------------------------------------------------------------------
  public void emitOccupancy(String storeId, ObservableEmitter subscriber, JSONObject response) {
    // parseOccupancy swallows every JSON error, so a failed parse still emits, giving the store's
    // previously stored occupancy or -1.
    parseOccupancy(storeId, response);

    Integer occupancy = -1;
    if (storeNodes != null && storeNodes.storesById.get(storeId) != null) {
      occupancy = storeNodes.storesById.get(storeId).occupancy;
    }

    ObservableEmitter emitter = subscriber;
    emitter.onNext(occupancy);
    emitter.onComplete();
  }


  //------------------------------------------------------------------------------------------------
  public final void parseStoreHours(String storeId, JSONObject json) {
    hoursParseError = null;
    try {
      JSONObject root = json;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);

      JSONObject result = root.getJSONObject("result");
      // The response is nested as result, then the store's uuid, then a midnight key of the form
      // YYYY-MM-DDT00:00:00Z for today, then open and close strings. Today is formatted in the
      // device's default time zone, and a missing level throws JSONException.
      result = result.getJSONObject(getStoreUuid(storeId));
      String todayStr = String.format(Locale.JAPAN, "%sT00:00:00Z", sdf.format(new Date()));
      JSONObject todayHours = result.getJSONObject(todayStr);
      String open = todayHours.getString("open");
      String close = todayHours.getString("close");

      open = open != null ? open : "";
      close = close != null ? close : "";

      open = !TextUtils.isEmpty(open) ? open : "";
      close = !TextUtils.isEmpty(close) ? close : "";

      // 時刻部分 (HH:mm) のみ保持する
      open = open.length() >= 16 ? open.substring(11, 16) : open;
      // Example: "YYYY-MM-DDT10:00:00Z" has 20 characters, so characters 11 to 15 give "10:00";
      // strings shorter than 16 characters are kept as they are.
      close = close.length() >= 16 ? close.substring(11, 16) : close;

      // Writes the pair {open, close} into the store's node in the loaded directory; nothing is
      // stored before the directory exists.
      if (storeNodes != null) {
        // 更新を行う
        String[] hours = new String[]{open, close};
        storeNodes.storesById.get(storeId).hours = hours;
      }

    } catch (JSONException e) {
      hoursParseError = e;
    }
  }


  //------------------------------------------------------------------------------------------------
  public final void parseOccupancy(String storeId, JSONObject json) {
    try {
      JSONObject root = json;
      // A response whose ok flag is false leaves the stored occupancy unchanged.
      if (!root.getBoolean("ok")) {
        return;
      }

      JSONArray metricsArray = root.getJSONArray("metrics");
      JSONArray dataArray = metricsArray.getJSONObject(0).getJSONArray("data");

      int occupancy = -1;
      // Keeps the latest non-negative value and stops at the first positive one. Example: the
      // values -1, 0, 5, 3 give 0, then 5 and stop, so 5 is stored. If every value is negative,
      // occupancy stays -1 and nothing is stored.
      for (int i = 0; i < dataArray.length(); i++) {
        JSONObject data = dataArray.getJSONObject(i);
        int tempOcc = data.getInt("value");
        occupancy = tempOcc >= 0 ? tempOcc : occupancy;
        if (occupancy > 0) {
          break;
        }
      }

      if (storeNodes != null && storeNodes.storesById.get(storeId) != null && occupancy >= 0) {
        storeNodes.storesById.get(storeId).occupancy = occupancy;
      }


    } catch (JSONException e) {
    }
  }


  //------------------------------------------------------------------------------------------------
  /**
   * 単一インスタンスを返します.
   * @return 単一インスタンス
   */
  public static StoreDataManager getInstance() {
    // Lazy check-then-create without locking.
    if (instance == null) {
      instance = new StoreDataManager();
    }
    return instance;
  }


  //------------------------------------------------------------------------------------------------
  public final void updateRefreshTime() {
    long time = System.currentTimeMillis();
    // Example: a time of 1,000,000 ms becomes 900,000 ms, the start of its 15-minute block.
    lastRefreshTime = time - (time % 900000L);  // 15分単位
  }


  //------------------------------------------------------------------------------------------------
  public final String todayDate() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);

    return sdf.format(new Date());
  }


  //------------------------------------------------------------------------------------------------
  public final RetryPolicy createRetryPolicy() {
    // 最大タイムアウトを10秒とし、リトライは発生させない設定
    return new DefaultRetryPolicy(10 * 1000, 0, 1.0f);
  }

  /**
   * Created once from the application context, so the queue does not hold on to an activity. It is
   * synchronized because callers run on io threads.
   */
  private synchronized RequestQueue getRequestQueue(Context context) {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }
    return requestQueue;
  }


  //------------------------------------------------------------------------------------------------
  public final boolean isRefreshedToday() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);

    // Compares calendar days in the default time zone. While lastRefreshTime is still zero it
    // compares against the epoch day, so it returns false until a refresh is recorded.
    return sdf.format(new Date(lastRefreshTime)).equals(sdf.format(new Date()));
  }


  //------------------------------------------------------------------------------------------------
  // error-handling and emmit
  //------------------------------------------------------------------------------------------------
  public void onLocationsLoaded(Object response) {
    String message = "::getShopData: onNext: " + response;
    // Replaces the directory with one parsed from the response, which must be a JSONObject.
    storeNodes = new StoreDirectory((JSONObject)response);
  }

  public void onLocationsError(Context context, Throwable error) {
    error.getMessage();

    // Retries the whole load 500 ms later on the handler's thread, and keeps retrying for as long
    // as the load fails.
    handler.postDelayed(() -> {loadLocations(context);}, 500);
  }


  //------------------------------------------------------------------------------------------------
  public void requestStoreHours(String storeId, String strUrl, Context context, ObservableEmitter subscriber) {
    try {
      String today = todayDate();
      // The body asks for the store's uuid over today, from 00:00:00Z to 23:59:59Z, with time zone
      // Asia/Tokyo. A failure building it is sent to the subscriber.
      String jsonParams = String.format(Locale.JAPAN,
          "{\"stores\": [\"%s\"], \"start_date\": \"%sT00:00:00Z\", \"end_date\": \"%sT23:59:59Z\", \"time_zone\": \"Asia/Tokyo\"}",
          getStoreUuid(storeId),
          today,
          today);
      JSONObject body = new JSONObject(jsonParams);
      // On success, emitStoreHours parses and emits using the same store ID and subscriber.
      SessionJsonRequest req = new SessionJsonRequest( this, 1,
          strUrl,
          body,
          result -> emitStoreHours(storeId, subscriber, result),
          new ErrorResponseForwarder(subscriber));

      req.setRetryPolicy(createRetryPolicy());
      getRequestQueue(context).add(req);

    } catch (JSONException e) {
      subscriber.onError(e);
    }
  }


  //------------------------------------------------------------------------------------------------
  public void requestOccupancy(String storeId, String url, Context context, ObservableEmitter subscriber) {
    try {
      // Asks for the occupancy_limit metric from eight days back to now, grouped one per day and
      // limited to store hours. parseOccupancy later reads the data points of the first metric.
      String jsonParams = String.format(Locale.JAPAN,
        "{"
          + "\"date_ranges\": [{"
              + "\"from\": {"
                  + "\"relative\": {"
                  + "\"add_days\": -8"
                  + "}"
              + "},"
              + "\"to\": {"
                  + "\"name\": \"now\""
              + "}"
          + "}],"
          + "\"group_bys\": ["
          + "{"
             + "\"group\": \"date\","
             + "\"unit\": \"days\","
             + "\"value\": 1"
          + "}],"
          + "\"locations\": ["
              + "\"%s\""
          + "],"
          + "\"metrics\": ["
              + "\"occupancy_limit\""
          + "],"
          + "\"time_ranges\": ["
              + "{ \"type\": \"store_hours\" }"
          + "],"
          + "\"time_zone\": \"Asia/Tokyo\""
        + "}", getStoreUuid(storeId));
      JSONObject body = new JSONObject(jsonParams);

      SessionJsonRequest req = new SessionJsonRequest( this, 1,
        url,
        body,
        result -> emitOccupancy(storeId, subscriber, result),
        new ErrorResponseForwarder(subscriber));

      req.setRetryPolicy(createRetryPolicy());
      getRequestQueue(context).add(req);

    } catch (JSONException e) {
      subscriber.onError(e);
    }
  }

  //------------------------------------------------------------------------------------------------
  public void requestTotalOccupancy(String storeId, Context context, ObservableEmitter subscriber) throws JSONException {
    // 直近の入店人数を返す
    final String jsonParams = String.format(Locale.JAPAN,
        "{"
            + "\"date_ranges\": [{"
            + "\"from\": {"
            + "\"relative\": {"
            + "\"add_days\": -8"
            + "}"
            + "},"
            + "\"to\": {"
            + "\"name\": \"now\""
            + "}"
            + "}],"
            + "\"group_bys\": ["
            + "{"
            + "\"group\": \"date\","
            + "\"unit\": \"days\","
            + "\"value\": 1"
            + "},"
            + "{"
            + "\"group\": \"time\","
            + "\"unit\": \"hours\","
            + "\"value\": 1"
            + "}"
            + "],"
            + "\"locations\": ["
            + "\"%s\""
            + "],"
            + "\"metrics\": ["
            + "\"total_occupancy\""
            + "],"
            + "\"time_ranges\": ["
            + "{ \"type\": \"store_hours\" }"
            + "],"
            + "\"time_zone\": \"Asia/Tokyo\""
            + "}", getStoreUuid(storeId));
    // Unlike the other requests, a failure building this body is thrown to the caller instead of
    // being sent to the subscriber. The body groups total_occupancy by day and by hour over the
    // last eight days.
    final JSONObject json = new JSONObject(jsonParams);

    getStoreUuid(storeId);

    final String url = "https://store-analytics.example/v2/datamine";

    SessionJsonRequest req = new SessionJsonRequest( this, 1,
        url,
        json,
        response -> {
          // The raw response is kept and the refresh time updated before emission, so a subscriber
          // reacting to onNext already sees both.
          dataMineResult = response;
          updateRefreshTime();

          ObservableEmitter emitter = subscriber;
          emitter.onNext(response);
          emitter.onComplete();
        },
        e -> {
          e.printStackTrace();
          subscriber.onError(e);
        });

    req.setRetryPolicy(createRetryPolicy());
    getRequestQueue(context).add(req);
  }

}
