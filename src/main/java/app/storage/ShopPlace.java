/*
 * Plain holder for one shop's code, name, map position and radius, as written and read by
 * PlaceStore. id starts at -1 and is set only when reloadPlaces reads a row back from the
 * database.
 */
package app.storage;

import com.google.android.gms.maps.model.LatLng;

/**
 * 店舗場所格納用クラス
 */
public class ShopPlace implements Comparable<ShopPlace> {
    /** 店舗コード */
    public String code;
    /** 店舗名称 */
    public String name;
    /** 場所 */
    public LatLng location;
    /** 半径 */
    public float radius;

    /** ID（DB格納用) */
    public long id = -1L;

    /**
     * Constructor
     */
    public ShopPlace() {
    }

    /**
     * Constructor
     */
    public ShopPlace(final String code, final String name, final LatLng location, float radius) {
        this.code = code;
        this.name = name;
        this.location = location;
        this.radius = radius;
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(final ShopPlace other) {
        return 0;
    }
}
