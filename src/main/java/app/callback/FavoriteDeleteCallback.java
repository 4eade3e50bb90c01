/*
 * Result callback holding an activity, a favorite SKU and a goods ID. On completion it logs and
 * asks the activity to delete that favorite, while errors do nothing.
 */
package app.callback;

import app.coordinate.model.SkuDetail;

import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import util.log.Logger;

import app.data.ContentRepository.ResultCallback2;

public class FavoriteDeleteCallback implements ResultCallback2 {

    public final RenteNorActivity activity;
    public final SkuDetail favoriteItem;
    public final String goodsId;

    public FavoriteDeleteCallback(RenteNorActivity activity,
                                  SkuDetail favoriteItem, String goodsId) {
        this.activity = activity;
        this.favoriteItem = favoriteItem;
        this.goodsId = goodsId;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onComplete(Object value) {
        // The log prints the SKU's itemCode under the goodsId label, not the goodsId field.
        Logger.log("deleteFavoriteItem#onCompletion goodsId=" + favoriteItem.itemCode);
        activity.deleteFavoriteGoods(goodsId, favoriteItem);
    }

}
