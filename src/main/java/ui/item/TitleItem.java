package ui.item;

import app.coordinate.model.GoodsDetail;

/**
 * Subtitle and suffix start empty, not null, unlike the inherited title.
 */
public class TitleItem extends Header {
    public String subtitle = "";
    public String suffix = "";
    public GoodsDetail.GoodsInfo goodsInfo;
}
