package ui.item;

import app.coordinate.model.GoodsItem;

/**
 * One page of a paired goods pager: the goods on the left, an optional second goods on the right
 * (null when the page has one), and the store link under both.
 */
public class PriceItem extends Header {
    public GoodsItem item;
    public GoodsItem secondItem;
    public String storeUrl;
}
