package ui.item;

import app.coordinate.model.GoodsItem;

/**
 * Lowest and highest prices as strings, with the goods behind each.
 */
public class PriceItem extends Header {
    public String lowestPrice;
    public String highestPrice;
    public GoodsItem lowest;
    public GoodsItem highest;
}
