/*
 * Keeps an in-memory list of shop locations loaded from one SQLite table in shop_places.db. The
 * constructor opens the database through the inner helper and fills places from it. insertPlace
 * adds one row, and reloadPlaces rebuilds the list from the table. Inserting does not refresh the
 * list, so reloadPlaces must be called before new rows appear in places. Coordinates and radius
 * are stored as text and parsed back into numbers on load. The constructor and insertPlace both
 * hold AppConstants.lock while they touch the database.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import app.util.AppConstants;

import java.util.ArrayList;

/**
 * 店舗情報のストアクラス
 */
public class PlaceStore {

    /** DBヘルパー */
    public PlaceDbHelper dbHelper = null;
    /** クラスインスタンス（シングルトン） */
    public static volatile PlaceStore instance = null;

    /**
     * ShopPlace 一覧
     */
    public ArrayList<ShopPlace> places = new ArrayList<>();

    /**
     * Constructor
     *
     * @param context Context
     */
    public PlaceStore(Context context) {
        // Holds the app-wide database lock, so this initial load cannot overlap with an
        // insertPlace call on another thread.
        synchronized (AppConstants.lock) {
            this.dbHelper = new PlaceDbHelper(context);
            this.reloadPlaces();
        }
    }

    /**
     * 最新の店舗情報を読み込みなおす
     */
    public final void reloadPlaces() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String sql = "select _id , code , name , latitude , longitude , radius from setting;";

        Cursor c = db.rawQuery(sql, null);
        // Rows come back in whatever order SQLite returns them, because the query has no ORDER BY.
        c.moveToFirst();
        final int cnt = c.getCount();
        c.moveToFirst();

        ShopPlace tmp;

        // クリア
        for (int i = this.places.size(); --i >= 0; ) {
            // Removes from the end so no elements shift. The list object itself is kept, so
            // anything holding places sees the reloaded contents.
            this.places.remove(i);
        }

        // カーソルから読み込み
        for (int i = 0; i < cnt; i++) {
            tmp = new ShopPlace();

            tmp.id = c.getInt(0);

            tmp.code = c.getString(1);
            tmp.name = c.getString(2);

            String latitude = c.getString(3);
            String longitude = c.getString(4);

            // Double.valueOf throws NumberFormatException for non-numeric text and
            // NullPointerException for a null column. Values written by insertPlace parse back
            // cleanly.
            tmp.location = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

            tmp.radius = Float.valueOf(c.getString(5));

            this.places.add(tmp);
            c.moveToNext();
        }

        c.close();
        // Because the database is closed here, every call opens it again through
        // getWritableDatabase.
        db.close();
    }

    /**
     * ShopPlace レコードを追加する
     *
     * @param place ShopPlace
     * @return 追加に成功した場合は ID、失敗時は -1
     */
    public final long insertPlace(final ShopPlace place) {
        synchronized (AppConstants.lock) {

            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("code", place.code);
            cv.put("name", place.name);
            // Numbers are saved as their String.valueOf text, for example 35.0 or 1.5E-4, which
            // reloadPlaces parses back with Double.valueOf and Float.valueOf.
            cv.put("latitude", String.valueOf(place.location.latitude));
            cv.put("longitude", String.valueOf(place.location.longitude));
            cv.put("radius", String.valueOf(place.radius));

            try {
                // insert returns the new row id, or -1 on failure. Any exception is also mapped to
                // -1, and the finally block closes the database in every case.
                return db.insert("setting", null, cv);
            } catch (Exception e) {
                return -1L;
            } finally {
                db.close();
            }
        }
    }

    /**
     * DBヘルパー
     */
    public class PlaceDbHelper extends SQLiteOpenHelper {

        public Context context;

        public PlaceDbHelper(final Context context) {
            // Creates shop_places.db on first use. onUpgrade only runs once the version number
            // passed here is raised above 1.
            super(context, "shop_places.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String tableName = "setting";
            String sql = "";

            db.beginTransaction();
            try {
                // Every column except _id is text, so latitude, longitude and radius depend on the
                // string conversions in insertPlace and reloadPlaces.
                sql = "create table " + tableName + " (_id integer primary key autoincrement, code text, name text, latitude text, longitude text, radius text);";
                db.execSQL(sql);
            } catch (SQLException e) {
                return;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
