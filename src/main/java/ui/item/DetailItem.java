/*
 * Wraps one GoodsPicture in an ItemWrapper. The inherited goodsItem stays null because the super
 * constructor assigns nothing.
 */
package ui.item;

import app.coordinate.model.GoodsDetail;

public class DetailItem extends ItemWrapper {
    public GoodsDetail.GoodsPicture picture;

    public DetailItem(GoodsDetail.GoodsPicture picture) {
        super(null, 0, 0, 0, 0);
        this.picture = picture;
    }
}
