package product.info;

/**
 * Label, value and tag strings start null; order defaults to 0.
 */
public class InfoTag {
    public String label = null;
    public String value = null;
    public String tag = null;
    public int order;
}
