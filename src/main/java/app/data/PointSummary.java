/*
 * Adds up the points of the stored point items whose pointType is "1". Returns null when no store
 * is held or the item list is unset.
 */
package app.data;

import android.text.TextUtils;

import app.model.point.PointItem;

import java.util.List;

/**
 * Holds the point items and sums their points.
 */
public class PointSummary {

    public static PointSummary instance = new PointSummary();
    public List<PointItem> pointItems;

    public static Long sumPoints() {

        if (null == StoreHolder.getStore()) {
            return null;
        }

        if (null == instance.pointItems) {
            return null;
        }

        Long point = new Long(0);

        for (PointItem pointItem : instance.pointItems) {
            if (TextUtils.equals(pointItem.pointType, "1")) {
                try {
                    // Example: items (type "1", point "100"), (type "2", "50") and (type "1",
                    // "abc") give 100. A null or unparseable point is logged and skipped, and an
                    // empty list gives 0.
                    point = point + Long.valueOf(pointItem.point);
                } catch (Exception e) {
                    n.a.a.c(e);
                }
            }
        }
        return point;
    }
}
