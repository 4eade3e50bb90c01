package app.coordinate.model;

/**
 * Search filter fields; page defaults to 0 until set.
 */
public class FilterRequest extends ItemOption {
    public String keyword;
    public boolean onlySale;
    public String genreCode;
    public int page;
}
