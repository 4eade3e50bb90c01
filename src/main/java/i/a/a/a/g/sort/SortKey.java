/*
 * Sortable wrapper for one string key.
 */
package i.a.a.a.g.sort;

public class SortKey implements Comparable {
    public String key = null;

    @Override public int compareTo(Object other) {
        String name = ((SortKey)other).key;
        // For keys "a" and "b" this returns 1, so "b" sorts first; a null key throws.
        int result = this.key.compareTo(name);
        if (result == 0) {
            return 0;
        } else if (result < 0) {
            return 1;// NOTE: 降順
        } else {
            return -1;// NOTE: 同上
        }
    }
}
