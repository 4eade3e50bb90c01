package ui.item;

import app.coordinate.model.GoodsDetail;

/**
 * Title row of the goods detail screen: the goods info and its planned arrival, month as yyyyMM
 * and the part of the month as text. Both arrival values start empty, not null, unlike the
 * inherited title.
 */
public class TitleItem extends Header {
    public String arrivalMonth = "";
    public String arrivalTerm = "";
    public GoodsDetail.GoodsInfo goodsInfo;
}
