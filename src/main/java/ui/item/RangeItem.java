package ui.item;

import app.coordinate.model.Goods;

/**
 * One ranking row: the left and right goods with their ranks. rightGoods stays null on the last
 * row of an odd count.
 */
public class RangeItem extends Header {
    public Goods leftGoods;
    public Goods rightGoods;
    public int leftRank;
    public int rightRank;
}
