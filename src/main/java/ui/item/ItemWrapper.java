/*
 * Holds one GoodsItem. The five-argument constructor ignores its image arguments and leaves
 * goodsItem null.
 */
package ui.item;

import app.coordinate.model.GoodsItem;

public class ItemWrapper {
    public GoodsItem goodsItem;

    public ItemWrapper(GoodsItem item) {
        goodsItem = item;
    }

    public ItemWrapper(String imageUrl, int imageWidth, int imageHeight, int imageAspectWRatio, int imageAspectHRatio) {
    }
}
