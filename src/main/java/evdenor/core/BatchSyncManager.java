/*
 * Sends stored analytics events to the server in batches and removes each batch from local storage
 * once the request finishes. New events lead to sync() through scheduleSync(), which posts a
 * FlushRunnable to the main looper at most once while syncScheduled is set; a regained connection
 * calls sync() directly. sync() first retries a batch stored in the "batches" table, otherwise
 * builds a new batch from up to 10 rows of the "events" table, then posts it as JSON through the
 * inherited send(). The syncInProgress and syncScheduled flags are shared by all these methods.
 * Early exits, onSuccess and onFailure clear them, and currentBatch holds the sent batch until a
 * callback deletes it.
 */
package evdenor.core;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdenor.manager.PIOBatch;
import com.evdenor.manager.PIOEvent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.LogFormat;

/**
 * This class is responsible for syncing events with the server.
 */
public final class BatchSyncManager extends BaseRequest
    implements EventStore.EventListener {

  public static BatchSyncManager instance;
  /**
   * Batch most recently handed to send(); onSuccess and onFailure both delete it from local
   * storage.
   */
  public PIOBatch currentBatch;

  public Object tag = BatchSyncManager.class;
  /**
   * True from the moment a batch is being built and sent until a callback or an early exit clears
   * it; while set, sync() only reschedules.
   */
  public boolean syncInProgress;
  /**
   * True while a flush is posted or pending; it keeps scheduleSync() from posting a second
   * runnable.
   */
  public boolean syncScheduled;

  @Override
  public void onEvent(PIOEvent event) {
    PushLog.verbose("PIOBatReqM oET " + event);
    // Schedule sync immediately
    scheduleSync();
  }

  /**
   * @param connected True if any type of internet is available.
   */
  @Override
  public void onConnectivityChanged(boolean connected) {
    if (connected) {
      sync();
    }
  }

  /**
   * Removes the batch through EventStore and only logs the outcome; it differs from deleteBatch
   * only in its log text.
   */
  public final void deleteLocalBatch(PIOBatch batch) {
    if (EventStore.INSTANCE.deleteBatch(batch)) {
      PushLog.verbose("PIOBatReqM cBSS Batch successfully deleted");
    } else {
      PushLog.verbose("PIOBatReqM cBSS Unable to delete batch");
    }
  }

  /**
   * Same removal as deleteLocalBatch, but the log line also carries the batch's id field.
   */
  public final void deleteBatch(PIOBatch batch) {
    if (EventStore.INSTANCE.deleteBatch(batch)) {
      PushLog.verbose(LogFormat.newBuilder("PIOBatReqM cBSF Batch successfully deleted: ")
          .append(batch.a)
          .toString());
    } else {
      PushLog.verbose(LogFormat.newBuilder("PIOBatReqM cBSF Unable to delete batch: ")
          .append(batch.a)
          .toString());
    }
  }

  /**
   * Try syncing all events *
   **/
  public final void scheduleSync() {
    // Many events arriving before the flush runs post only one runnable, because the flag stays
    // true until sync() or a callback clears it.
    if (!syncScheduled) {
      syncScheduled = true;
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new FlushRunnable(this), 1);
    }
  }

  public void sync() {
    PushLog.verbose("PIOBatReqM sB");
    // Without a network, sync stops here and clears only syncInProgress. onConnectivityChanged
    // calls sync() again when a connection returns.
    if (!NetworkStatus.INSTANCE.isNetworkAvailable()) {
      syncInProgress = false;
      return;
    }
    SQLiteDatabase readableDatabase =
        EventDatabase.getInstance(EventStore.INSTANCE.context).getReadableDatabase();
    // Counts rows only, so the readable handle is closed straight away before any batch work
    // starts.
    long eventCount = DatabaseUtils.queryNumEntries(readableDatabase, "events");
    readableDatabase.close();
    // An empty events table clears both flags, so the next recorded event can schedule a new
    // flush.
    if (eventCount <= 0) {
      syncInProgress = false;
      syncScheduled = false;
      return;
    }
    PushLog.verbose("PIOBatReqM sB Events available for sync");
    // A second call while a batch is in flight does not build another batch. It falls to the else
    // branch and reschedules instead.
    if (!syncInProgress) {
      PushLog.debug("PIOBatReqM sB Request now in progress");
      syncInProgress = true;
      EventStore eventStore = EventStore.INSTANCE;
      PIOBatch batch = new PIOBatch();
      List<ContentValues> storedBatches =
          EventDatabase.getInstance(eventStore.context).query("batches", 1);
      // A batch already stored in the "batches" table is retried before any new events are taken.
      if (!storedBatches.isEmpty()) {
        // Reload the stored batch and its events
        ContentValues values = storedBatches.get(0);
        batch.a = values.getAsInteger("batchID");
        String startEventId = values.getAsString("startEventID");
        batch.c = startEventId;
        String endEventId = values.getAsString("endEventID");
        batch.d = endEventId;
        batch.e = values.getAsInteger("retryCount");
        batch.f = values.getAsInteger("sendTimestamp");
        // Loads the events whose eventID lies between the stored start and end IDs, both
        // inclusive. The comparison is on TEXT, so the order is textual.
        batch.a(eventStore.toEvents(EventDatabase.getInstance(eventStore.context)
            .queryRange("events", "eventID", new String[]{startEventId, endEventId})));
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("batchID", batch.a);
        updatedValues.put("startEventID", batch.c);
        updatedValues.put("endEventID", batch.d);
        updatedValues.put("retryCount", batch.e);
        updatedValues.put("sendTimestamp", batch.f);
        // CONFLICT_REPLACE makes this rewrite the row with the same batchID rather than add a
        // second row.
        EventDatabase.getInstance(eventStore.context).insert("batches", updatedValues);
      } else {
        List<ContentValues> storedEvents =
            EventDatabase.getInstance(eventStore.context).query("events", 10);
        if (!storedEvents.isEmpty()) {
          // Next batch id, the first one is 101
          int lastBatchId = eventStore.prefs.preferences.getInt("PIOBatchIDStorageKey", 0);
          int batchId = 101;
          if (lastBatchId > 0) {
            batchId = lastBatchId + 1;
          }
          PreferenceStore preferenceStore = eventStore.prefs;
          preferenceStore.editor.putInt("PIOBatchIDStorageKey", batchId);
          // commit() writes synchronously, so a following sync() reads the incremented counter.
          preferenceStore.editor.commit();
          batch = new PIOBatch();
          batch.a = batchId;
          batch.a(eventStore.toEvents(storedEvents));
        } else {
          batch = null;
        }
      }
      if (batch != null) {
        // A batch whose retryCount is 3 or more is deleted without being sent, and both flags are
        // cleared.
        if (batch.e > 2) {
          syncInProgress = false;
          syncScheduled = false;
          deleteBatch(batch);
        } else {
          PushLog.verbose("PIOBatReqM sB Sync Batch");
          currentBatch = batch;
          // Set the send timestamp
          currentBatch.f = (int) (System.currentTimeMillis() / 1000L);
          if (currentBatch != null) {
            // A batch that came back with no events asks EventStore to fetch them for this batch.
            if (currentBatch.b == null || currentBatch.b.isEmpty()) {
              currentBatch.a(EventStore.INSTANCE.getEvents(currentBatch));
            }
            // When still empty, the batch's stored record is removed here, and the request below
            // is still built with currentBatch.
            if (currentBatch.b == null || currentBatch.b.isEmpty()) {
              PushLog.verbose("PIOBatReqM syB No events to fetch so deleting from local storage");
              deleteLocalBatch(currentBatch);
            }
            // Send request
            String requestUrl = UrlProvider.INSTANCE.buildUrl(RequestType.TYPE_BATCH);
            PushLog.debug(LogFormat.concat("PIOBatReqM syB Request Url: ", requestUrl));
            // buildUrl returns null when config is missing, when the account id is empty, or when
            // no app key is set for batch requests. In that case the batch is dropped and the
            // flags are cleared.
            if (requestUrl == null) {
              syncInProgress = false;
              syncScheduled = false;
              deleteLocalBatch(currentBatch);
            } else {
              String httpRequestPayload =
                  getBatchSyncRequestPayload(currentBatch);
              HashMap<String, String> query = new HashMap<>();
              query.put("httpRequestUrl", requestUrl);
              // The payload is null when the batch has no event list or JSON building fails.
              query.put("payload", httpRequestPayload);
              query.put("httpRequestContentType", "application/json");
              query.put("httpRequestHeaderAccept", "application/json");
              query.put("httpRequestType", "POST");
              send(query);
            }
          }
        }
      }
    } else {
      scheduleSync();
    }
  }

  /**
   * Builds {"global":{sent_at, client_id}, "events":[...]}, with one object per event carrying
   * type, id, user_id, timestamp, session_id and optional attributes. It returns null when batch.b
   * is null or any JSONException is thrown.
   */
  private String getBatchSyncRequestPayload(PIOBatch batch) {
    PushLog.verbose("PIOBatReqM gBSRP");
    String payload = null;
    List<PIOEvent> eventList = batch.b;
    PushLog.verbose("PIOBatReqM gBSRP events: " + eventList);
    if (eventList != null) {
      try {
        JSONObject jsonObject = new JSONObject();
        JSONObject global = new JSONObject();
        // The pattern gives local time with milliseconds and a numeric zone offset.
        String sentDate = PushUtils.formatCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        global.put("sent_at", sentDate);
        String deviceId = DeviceInfoProvider.INSTANCE.getDeviceId();
        global.put("client_id", deviceId);
        JSONArray events = new JSONArray();
        for (PIOEvent evn : eventList) {
          JSONObject object = new JSONObject();
          object.put("type", evn.b);
          object.put("id", evn.a_4);
          // The same current user id is written into every event of the batch.
          object.put("user_id", UserDataCollector.INSTANCE.getUserId());
          object.put("timestamp", evn.e_3);
          object.put("session_id", evn.d);
          String extra = evn.c;
          PushLog.verbose("PIOBatReqM cJFE extra: " + extra);
          // Attributes are added only for non-empty extra text. A parse failure here jumps to the
          // catch, so the whole payload becomes null.
          if (!TextUtils.isEmpty(extra)) {
            object.put("attributes", new JSONObject(PushUtils.toJsonObjectText(extra)));
          }
          events.put(object);
        }
        jsonObject.put("global", global);
        jsonObject.put("events", events);
        PushLog.verbose("PIOBatReqM cJFE " + jsonObject.toString());
        payload = jsonObject.toString();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return payload;
  }

  @Override
  public void onSuccess(String response) {
    PushLog.debug(LogFormat.concat("PIOBatReqM oS ", response));
    // Both flags are cleared before deletion, so a new flush can be scheduled by the next event.
    syncInProgress = false;
    syncScheduled = false;
    deleteLocalBatch(currentBatch);
  }

  @Override
  public void onFailure(String reason) {
    PushLog.warn(LogFormat.concat("PIOBatReqM oF ", reason));
    // A failed request also removes the batch locally; nothing in this method keeps it for a later
    // retry.
    syncInProgress = false;
    syncScheduled = false;
    deleteBatch(currentBatch);
  }
}
