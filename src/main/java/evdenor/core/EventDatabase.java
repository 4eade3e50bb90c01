/*
 * A single SQLite helper holds two tables, "events" keyed by eventID and "batches" keyed by
 * batchID, created at schema version 1. Each method opens the database, runs one operation and
 * closes it again, so callers receive plain ContentValues lists, never cursors. getInstance keeps
 * one helper for the process, built from the first context passed in.
 */
package evdenor.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import text.LogFormat;

/**
 * Persists events to the sqlite database
 */
public class EventDatabase extends SQLiteOpenHelper {

  public static EventDatabase instance;

  public EventDatabase(Context context) {
    super(context, "EvdeNorManager.db", null, 1);
  }

  /**
   * Later calls ignore their context and return the helper built on the first call.
   */
  public static EventDatabase getInstance(Context context) {
    if (instance == null) {
      instance = new EventDatabase(context);
    }
    return instance;
  }

  public boolean insert(String tableName, ContentValues values) {
    SQLiteDatabase database = getWritableDatabase();
    // CONFLICT_REPLACE replaces a row with the same primary key, so re-inserting a batch updates
    // it. The result is false only when the insert returns -1.
    long id = database.insertWithOnConflict(
        tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE
    );
    database.close();
    return id > -1;
  }

  public List<ContentValues> query(String tableName, int limit) {
    List<ContentValues> rows = new ArrayList<>();
    SQLiteDatabase d = getWritableDatabase();
    // With no selection or ordering, the rows returned up to the limit follow SQLite's default
    // order; a limit of 10 returns at most 10 rows.
    Cursor c = d.query(tableName, null, null, null, null, null, null,
        String.valueOf(limit));
    if (c != null) {
      while (c.moveToNext()) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, values);
        rows.add(values);
      }
      c.close();
    }
    d.close();
    return rows;
  }

  public List<ContentValues> queryRange(String tableName, String key, String[] range) {
    List<ContentValues> rows = new ArrayList<>();
    // Fewer than two bounds, or a null bound, returns an empty list without touching the database.
    if (range.length > 1 && range[0] != null && range[1] != null) {
      PushLog.verbose(
          LogFormat.newBuilder("PIODB get range[0]: ").append(range[0]).append(", range[1]: ")
              .append(range[1]).toString());
      SQLiteDatabase d = getWritableDatabase();
      // The range is inclusive at both ends with bound arguments. On TEXT columns it compares as
      // text, so "10" falls before "9".
      Cursor c = d.query(tableName, null,
          LogFormat.concatBuilder(key, " >= ?")
              .append(" AND ")
              .append(key)
              .append(" <= ?").toString(),
          new String[]{range[0], range[1]},null,null,null
      );
      if (c != null) {
        while (c.moveToNext()) {
          ContentValues values = new ContentValues();
          DatabaseUtils.cursorRowToContentValues(c, values);
          rows.add(values);
        }
        c.close();
      }
      d.close();
    }
    return rows;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS 'events' (eventID TEXT PRIMARY KEY, eventName TEXT, extra BLOB, sessionID TEXT, timestamp INTEGER DEFAULT CURRENT_TIMESTAMP)");
    db.execSQL("CREATE TABLE  IF NOT EXISTS 'batches' (batchID INTEGER PRIMARY KEY , retryCount INTEGER, sendTimestamp INTEGER DEFAULT CURRENT_TIMESTAMP, startEventID TEXT, endEventID TEXT)");
  }

  /**
   * Nothing migrates, because the version passed to the constructor stays 1.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
