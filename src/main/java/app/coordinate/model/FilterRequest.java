package app.coordinate.model;

/**
 * Parameters of a favourite delete: the inherited id, value and label carry the goods, size and
 * colour codes. favoriteCount defaults to 0 until set.
 */
public class FilterRequest extends ItemOption {
    public String srcShop;
    public boolean onlySale;
    public String genreCode;
    public int favoriteCount;
}
