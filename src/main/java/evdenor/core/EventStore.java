package evdenor.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evdenor.manager.PIOBatch;
import com.evdenor.manager.PIOEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
/**
 * Keeps tracked events and removes sent batches from the persistence layer
 */
public enum EventStore {
  INSTANCE;

  public Context context;
  public PreferenceStore prefs;
  public BatchSyncManager batchSyncManager;
  public List<ParamsProvider> paramsProviders;
  public Map<String, String> eventData;
  public List<EventListener> listeners;

  /**
   * Transforms rows from database to list of pio events
   * @param rows database rows of the events table
   * @return the events
   */
  public final List<PIOEvent> toEvents(List<ContentValues> rows) {
    List<PIOEvent> mEventList = new ArrayList<>();
    // Columns absent from a row become null fields on the event.
    for (ContentValues values : rows) {
      PIOEvent existingEvent = new PIOEvent();
      existingEvent.a_4 = values.getAsString("eventID");
      existingEvent.b = values.getAsString("eventName");
      existingEvent.c = values.getAsString("extra");
      existingEvent.d = values.getAsString("sessionID");
      existingEvent.e_3 = values.getAsString("timestamp");
      mEventList.add(existingEvent);
    }
    return mEventList;
  }

  /**
   * Delete a batch in a persistence layer: first its events, then the batch row
   * @param batch batch holding its id and its events
   * @return true if the batch row was deleted
   */
  public boolean deleteBatch(PIOBatch batch) {
    boolean deleted = false;
    if (batch != null) {
      // Events already in batch.b are used when non-empty; otherwise they are reloaded with
      // getEvents.
      List<PIOEvent> mEventList = batch.b != null && !batch.b.isEmpty() ? batch.b : getEvents(batch);
      PushLog.verbose("PIOEM dB events: " + mEventList);
      if (mEventList != null && !mEventList.isEmpty()) {
        EventDatabase database = EventDatabase.getInstance(this.context);
        int size = mEventList.size();
        String[] eventIds = new String[size];
        for (int i = 0; i < mEventList.size(); i++) {
          eventIds[i] = mEventList.get(i).a_4;
        }
        if (size > 0) {
          // Builds a quoted id list, e.g. ids a and b give "eventID IN ('a','b')".
          StringBuilder ids = new StringBuilder();
          for (int i = 0; i < size; i++) {
            ids.append("'" + eventIds[i] + "'");
            if (i < size - 1) {
              ids.append(",");
            }
          }
          PushLog.verbose("PIODBS del2 str ids: " + ids);
          SQLiteDatabase db = database.getWritableDatabase();
          int count = db.delete("events", "eventID IN (" + ids.toString() + ")", null);
          db.close();
          PushLog.verbose("PIODBS del2 str result: " + count);
          deleted = count > 0;
        }
      }
      // The batch row is removed only after at least one event row was deleted. With no events
      // found, false is returned and the batch row stays.
      if (deleted && !mEventList.isEmpty()) {
        EventDatabase database = EventDatabase.getInstance(this.context);
        int batchId = batch.a;
        SQLiteDatabase db = database.getWritableDatabase();
        PushLog.verbose("PIODBS del1 int id: " + batchId);
        int count = db.delete("batches", "batchID=" + batchId, null);
        db.close();
        PushLog.verbose("PIODBS del1 int result: " + count);
        // True only when the batch row delete affected a row.
        deleted = count > 0;
        if (!deleted) {
          PushLog.verbose("PIOEM dB Unable to delete batch");
        }
      }
    }

    return deleted;
  }

  /**
   * Retrieves events of a batch
   * @param batch batch whose events are read
   * @return the events, or null without a batch
   */
  public List<PIOEvent> getEvents(PIOBatch batch) {
    // A null batch gives null, which deleteBatch treats as no events.
    List<PIOEvent> mEventList = null;
    if (batch != null) {
      EventDatabase database = EventDatabase.getInstance(this.context);
      // get event rows whose eventID lies in the batch's range
      List<ContentValues> batchRows = database.queryRange("events", "eventID", new String[]{
          batch.c, batch.d});
      mEventList = toEvents(batchRows);
    }

    return mEventList;
  }

  EventStore() {
    PushLog.verbose("PIOEM");
     // The providers list is synchronized; eventData and listeners are not.
     paramsProviders = Collections.synchronizedList(new ArrayList());
     eventData = new HashMap();
     listeners = new ArrayList();
  }

  /**
   * Duplicates are ignored. A null listener throws at getClass when the list holds no null entry.
   */
  public void addListener(EventListener listener) {
    PushLog.verbose("PIOEM rEL");
    if (listeners != null && !listeners.contains(listener)) {
      PushLog.debug("PIOEM rEL " + listener.getClass().getSimpleName());
      listeners.add(listener);
    }
  }

  public interface EventListener {
    void onEvent(PIOEvent event);
  }
}
