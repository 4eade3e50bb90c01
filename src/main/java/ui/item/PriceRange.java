package ui.item;

import app.coordinate.model.GoodsSummary;

/**
 * One ranking row: the left and right summaries with their ranking positions. rightGoods stays
 * null on the last row of an odd count.
 */
public class PriceRange extends Header {
    public int leftIndex;
    public int rightIndex;
    public GoodsSummary leftGoods;
    public GoodsSummary rightGoods;
}
