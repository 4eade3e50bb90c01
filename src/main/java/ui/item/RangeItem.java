package ui.item;

import app.coordinate.model.Goods;

/**
 * Start and end goods, each with an int position.
 */
public class RangeItem extends Header {
    public Goods start;
    public Goods end;
    public int startIndex;
    public int endIndex;
}
