package app.callback;

import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import util.log.Logger;

import app.data.ContentRepository.ResultCallback2;

/**
 * Result callback that ignores errors. On completion it logs the goods ID and opens the activity's
 * cart selection screen with the stored goods ID and completion flag.
 */
public class CartItemCallback implements ResultCallback2 {

    public final RenteNorActivity activity;
    public final String goodsId;
    public final Boolean complete;

    public CartItemCallback(RenteNorActivity activity, String goodsId,
                            Boolean complete) {
        this.activity = activity;
        this.goodsId = goodsId;
        this.complete = complete;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onComplete(Object value) {
        Logger.log("showDetailProductSave#onCompletion goodsId=" + goodsId);
        // The result value is not used; only the arguments given to the constructor reach the
        // activity.
        activity.startCartSelectActivity(goodsId, complete);
    }

}
