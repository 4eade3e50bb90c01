package app.model.scan;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Product found for a scanned barcode. ScanActivity returns it to the caller as the
 * RESULT_BARCODE_DATA extra, so it must stay Serializable.
 */
public class ScanResultData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 200 when found; -2 for an invalid feed and -4 for a missing one. */
    public int status;
    /** Numeric item code (c_item_code), used to open the goods details. */
    public String goodsId;
    public String name;
    public String price;
    public String barcode;
    public String color;
    public String size;
    /** Detail URL of the scanned colour, or null. */
    public String path;
    /** Header values of the quick view, in order. */
    public ArrayList<String> infos = new ArrayList<>();
    /** Product page URL, or null. */
    public String url;

    /**
     * Copies every field of src into this object; infos gets src's entries, not src's list.
     */
    public void copyFrom(ScanResultData src) {
        status = src.status;
        goodsId = src.goodsId;
        name = src.name;
        price = src.price;
        barcode = src.barcode;
        color = src.color;
        size = src.size;
        path = src.path;
        infos.clear();
        infos.addAll(src.infos);
        url = src.url;
    }
}
