/*
 * Orders ShopCache.ShopDistance items by ascending distance, nearest first. Equal distances
 * compare as 0.
 */
package app.data;

import java.util.Comparator;

public class ShopDistanceComparator implements Comparator {

    @Override
    public int compare( Object lhs, Object rhs) {
        float a = ((ShopCache.ShopDistance)lhs).distance;
        float b = ((ShopCache.ShopDistance)rhs).distance;
        if (a > b) {
            return 1;
        } else if (a < b) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * The cache argument is not kept or used.
     */
    public ShopDistanceComparator(ShopCache cache) {
    }
}
