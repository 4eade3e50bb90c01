/*
 * Wraps one GoodsPicture in an ItemWrapper. The inherited goodsItem stays null because the super
 * constructor assigns nothing.
 */
package ui.item;

import app.coordinate.model.GoodsDetail;

public class ProductItem extends ItemWrapper {
    public GoodsDetail.GoodsPicture picture;

    public ProductItem(GoodsDetail.GoodsPicture picture) {
        super(null, 0, 0, 0, 0);
        this.picture = picture;
    }
}
